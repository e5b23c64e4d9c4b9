package com.sec.android.app.twlauncher;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import samsung.tw4.nextgen.R;

/**
 * Model class to hold and manage UserFolderInfo related  
 * 
 * currently it contains the collection of existing (committed, commit pending, revert pending)
 * in the normal / edit / moving mode and the virtual special folder (favorite / download etc) using hashtable
 *
 */
public class UserFolderModel 
{
  /**
   * Only setFolderOpenFlag, syncWithApps, assignTo and saveToDB take this lock. commit, revert,
   * deleteFolder and clear change the lists without it.
   */
  private ReentrantLock mLock=null;
  /**
   * mUserFolders holds current folders, mAddedFolders holds folders created but not yet committed,
   * and mDeletedFolders holds folders removed from current but not yet deleted from the DB.
   */
  private CopyOnWriteArrayList<UserFolderInfo> mUserFolders=new CopyOnWriteArrayList<UserFolderInfo>();
  private CopyOnWriteArrayList<UserFolderInfo> mDeletedFolders=new CopyOnWriteArrayList<UserFolderInfo>();
  private CopyOnWriteArrayList<UserFolderInfo> mAddedFolders=new CopyOnWriteArrayList<UserFolderInfo>();
  private Hashtable<String,UserFolderInfo> mSpecialFolders=new Hashtable<String,UserFolderInfo>();
  private Resources mRes;
  /** offsets and sizes for rendering folder icon preview **/
  private float mPreviewOffsetX,mPreviewOffsetY,mPreviewIconSize,mPreviewIconXGap,mPreviewIconYGap,mPreviewIconYOffset;
  
  public UserFolderModel(Resources aRes)
  {
    mRes=aRes;
    mLock=new ReentrantLock();
    mPreviewOffsetX=mRes.getDimensionPixelSize(R.dimen.folder_preview_x_offset);
    mPreviewOffsetY=mRes.getDimensionPixelSize(R.dimen.folder_preview_y_offset);
    mPreviewIconSize=mRes.getDimensionPixelSize(R.dimen.folder_preview_icon_size);
    mPreviewIconXGap=mRes.getDimensionPixelSize(R.dimen.folder_preview_icon_x_gap);
    mPreviewIconYGap=mRes.getDimensionPixelSize(R.dimen.folder_preview_icon_y_gap);
    mPreviewIconYOffset=mRes.getDimensionPixelSize(R.dimen.folder_preview_icon_y_offset);
  }
  
  public CopyOnWriteArrayList<UserFolderInfo> getUserFolders()
  {
    return mUserFolders;     
  }

  public CopyOnWriteArrayList<UserFolderInfo> getAddedFolders()
  {
    return mAddedFolders;     
  }

  public Hashtable<String,UserFolderInfo> getSpecialFolders()
  {
    return mSpecialFolders;     
  }
  
  public void dumpSelf(String aWho)
  {
    Log.i("DebugFolder",aWho+" Dumping Added");
    for(UserFolderInfo f : mAddedFolders)
    {
      Log.i("DebugFolder","Folder "+f);
    }
    Log.i("DebugFolder",aWho+" Dumping Deleted");
    for(UserFolderInfo f : mDeletedFolders)
    {
      Log.i("DebugFolder","Folder "+f);
    }
    Log.i("DebugFolder",aWho+" Dumping Current");
    for(UserFolderInfo f : mUserFolders)
    {
      Log.i("DebugFolder","Folder "+f);
    }
    Log.i("DebugFolder",aWho+" Dumping Special");
    for(UserFolderInfo f : mSpecialFolders.values())
    {
      Log.i("DebugFolder","Folder "+f);
    }
  }
  
  /**
   * sets the opened flag of every UserFolderInfo in all collections
   * 
   * @param aFlag the opened value to set
   * 
   */
  public void setFolderOpenFlag(boolean aFlag)
  {
    lock(mLock);
    try
    { // acquire lock
      for(UserFolderInfo f : mUserFolders)
      {
        f.opened=aFlag;
      }
      for(UserFolderInfo f : mAddedFolders)
      {
        f.opened=aFlag;
      }
      for(UserFolderInfo f : mDeletedFolders)
      {
        f.opened=aFlag;
      }
      for(UserFolderInfo f : mSpecialFolders.values())
      {
        f.opened=aFlag;
      }
    }
    catch(Exception e)
    {
    }
    finally
    { // release lock
      unLock(mLock);
    }

  }
  
  /**
   * remove missing apps from all the UserFolder collection 
   * which are not existing in the provided hash table 
   * 
   * @param aAppMap hash map with key to application info to check.
   * 
   */
  public boolean removeMissingApps(HashMap<ApplicationInfo,Object> aAppMap)
  {
    boolean res=false;
    for(UserFolderInfo f : mUserFolders)
    {
      res|=f.removeMissingApps(aAppMap);
    }
    for(UserFolderInfo f : mAddedFolders)
    {
      res|=f.removeMissingApps(aAppMap);
    }
    for(UserFolderInfo f : mDeletedFolders)
    {
      res|=f.removeMissingApps(aAppMap);
    }
    for(UserFolderInfo f : mSpecialFolders.values())
    {
      res|=f.removeMissingApps(aAppMap);
    }
    return res;
  }
  
  private void lock(Lock aLock)
  {
    aLock.lock();
  }

  private void unLock(Lock aLock)
  {
    aLock.unlock();
  }
  
  /**
   * creates UserFolderInfo with default values
   * 
   * @param aId id of the folder
   * @param aCommitNow commits the folder to normal mode model list or edit mode list based on flag
   * 
   */
  public UserFolderInfo createUserFolderInfo(long aId,boolean aCommitNow)
  {
    UserFolderInfo info=Launcher.createUserFolderInfo(2);
    info.setFiltered(false);
    info.setSystemApp(false);
    Drawable d;
    // Use new folder drawable for editmode folder
    if(false)
    {
      d=ThemeManager.get(R.drawable.folder_icon_mainmenu);
    }
    else
    {
      d=ThemeManager.get(R.drawable.mainmenu_icon_folder);
    }
    Bitmap bitmap=null;
    if(d instanceof BitmapDrawable)
    {
      BitmapDrawable bmpDrawable=(BitmapDrawable)d;
      bitmap=bmpDrawable.getBitmap();
    }
    else
    {
      Log.e("DebugFolder","Folder image is not a BitmapDrawable"+d);
    }
    FolderDrawable fd=new FolderDrawable(mRes,info,bitmap,mPreviewOffsetX,mPreviewOffsetY,mPreviewIconSize,mPreviewIconXGap,mPreviewIconYGap,mPreviewIconYOffset,mRes.getColor(R.color.folder_item_count));
    info.icon=fd;
    info.setTitle(mRes.getText(R.string.folder_name));
    info.setOwner(2);
    info.id=aId;
    info.setParentId(-1L);
    info.itemType=2;
    if(aCommitNow)
    {
      mUserFolders.add(info);
    }
    else
    {
      mAddedFolders.add(info);
    }
    return info;
  }
  
  public void removeAllViews()
  {
    for(UserFolderInfo v : mUserFolders)
    {
      v.removeAllViews();
    }
    for(UserFolderInfo v : mAddedFolders)
    {
      v.removeAllViews();
    }
    for(UserFolderInfo v : mDeletedFolders)
    {
      v.removeAllViews();
    }
    for(UserFolderInfo v : mSpecialFolders.values())
    {
      v.removeAllViews();
    }
  }
  
  public UserFolderInfo getUserFolderInfo(long aId,boolean aCreateIfNotExist)
  {
    // This searches only the current folders, never the added or deleted ones. A folder created
    // here goes straight into the current list.
    for(int i=mUserFolders.size()-1;i>=0;i--)
    {
      UserFolderInfo info=mUserFolders.get(i);
      if(info.id==aId)
      {
        return info;
      }
    }
    if(aCreateIfNotExist)
    {
      UserFolderInfo info=createUserFolderInfo(aId,true);
      return info;
    }
    return null;
  }
  
  /**
   * assign all edit items to normal 
   */
  public boolean assignEditToNormal()
  {
    boolean mustUpdateDb=false;
    for(int i=mUserFolders.size()-1;i>=0;i--)
    {
      UserFolderInfo appInfo=mUserFolders.get(i);
      appInfo.assignEditToNormal();
      // With |=, any single dirty folder makes the result true, but every folder is still
      // converted.
      mustUpdateDb|=appInfo.isDirty();
    }
    return mustUpdateDb;
  }
  
  /**
   * assign all normal items to edit 
   */
  public boolean assignNormalToEdit()
  {
    boolean mustUpdateDb=false;
    for(int i=mUserFolders.size()-1;i>=0;i--)
    {
      UserFolderInfo appInfo=mUserFolders.get(i);
      appInfo.assignNormalToEdit();
      mustUpdateDb|=appInfo.isDirty();
    }
    return mustUpdateDb;
  }

  
  /**
   * sync current model with provided array of items
   * 
   * @param aApps app adapter reference
   * @return true if the sync itself has caused a db update else false
   */
  public boolean syncWithApps(ArrayAdapter<ApplicationInfo> aApps)
  {
    Log.i("DebugFolder","Syncing with "+aApps);
    boolean res=false;
    lock(mLock);
    try
    { // acquire lock
      // Folders first drop apps that are no longer in the adapter, then each app whose parent id
      // names a current folder is added to it. Folder entries and apps with parent -1 are skipped.
      HashMap<ApplicationInfo,Object> appMap=ApplicationsAdapter.toMap(aApps);
      res=removeMissingApps(appMap);
      int size=aApps.getCount();
      for(int i=0;i<size;i++)
      {
        ApplicationInfo appInfo=aApps.getItem(i);
        if(appInfo instanceof UserFolderInfo)
        {
          continue;
        }
        long id=appInfo.getParentId();
        if(id==-1)
        {
          continue;
        }
        UserFolderInfo folderInfo=getUserFolderInfo(id,false);
        if(folderInfo!=null)
        {
          Log.i("DebugFolder","Folder "+folderInfo+" swallows app "+appInfo);
          // Filling a folder from already-stored parent ids must not make it look modified, so a
          // folder that was clean is marked clean again.
          boolean wasDirty=folderInfo.isDirty();
          folderInfo.add(appInfo);
          if(wasDirty==false)
          {
            folderInfo.markAsClean();
          }
        }
      }
      // If anything throws, the exception is swallowed and the result computed so far is returned.
      return res;
    }
    catch(Exception e)
    {
    }
    finally
    { // release lock
      unLock(mLock);
    }
    return res;
  }

  /**
   * resets the list and assigns content from different collections based on the flag
   * 
   * @param aList where to append the content
   * @param aNormal append the normal state content?
   * @param aAdded append the added state content?
   * @param aRemoved append the removed state content?
   */
  public void assignTo(ArrayList<FolderInfo> aList,boolean aNormal,boolean aAdded,boolean aRemoved)
  {
    // The list is cleared before the lock is taken, so it is emptied even when every flag is
    // false.
    aList.clear();
    lock(mLock);
    try
    { // acquire lock
      if(aNormal)
      {
        aList.addAll(mUserFolders);
      }
      if(aAdded)
      {
        aList.addAll(mAddedFolders);
      }
      if(aRemoved)
      {
        aList.addAll(mDeletedFolders);
      }
    }
    catch(Exception e)
    {
      Log.e("DebugFolder","assignTo() "+e);
    }
    finally
    { // release lock
      unLock(mLock);
    }
  }
  
  /**
   * A callback interface used by {@link UserFolderModel#saveToDB} to control
   * further execution
   */
  public interface FolderModelCanContinueCB
  {
    /**
     * specify whether the save to db operation can continue.
     */
    public boolean canContinue();
  }

  /**
   * saves the current model data to db
   * 
   * @param aDB the database in which the update will be made
   * @param aCb the callback interface to check whether execution should continue
   * 
   */
  public boolean saveToDB(SQLiteDatabase aDB, FolderModelCanContinueCB aCb)
  {
    Log.i("DebugFolder","Save Folder Data To DB");
    lock(mLock);
    try
    {
      int i;
      // When the callback returns false, the remaining folders are left unsaved. Deleted folders
      // are still removed, and the method returns true either way.
      for(i=mUserFolders.size()-1;(i>=0)&&(aCb.canContinue());i--)
      {
        UserFolderInfo info=mUserFolders.get(i);
        updateFolderToDB(aDB,info);
      }
      while(mDeletedFolders.size()>0)
      {
        // remove(0) takes each folder out of the deleted list as it goes, so it is not removed
        // from the DB twice.
        UserFolderInfo info=mDeletedFolders.remove(0);
        removeFolderFromDB(aDB,info);
      }
      return true;
    }
    catch(Exception e)
    {
      Log.e("DebugFolder","updateMMFolderInfo() "+e);
    }
    finally
    {
      unLock(mLock);
    }
    return false;
  }

  /** save the info along with it's app data in the db **/
  private boolean updateFolderToDB(SQLiteDatabase aDB,UserFolderInfo aInfo)
  {
    boolean res=true;
    // A clean folder is skipped but still marked clean.
    if(aInfo.isClean()==false)
    { // update the folder
      ContentValues values=new ContentValues();
      values.put("page",aInfo.getPageNum());
      values.put("cell",aInfo.getCellNum());
      values.put("title",aInfo.getTitle()+"");
      // folders are always stored at root level in the main menu
      values.put("parent_id",-1);
      // An id of -1 means the folder has no DB row yet. insert returns -1 on failure, and in that
      // case the app rows are not written and the folder is not marked clean.
      if(-1==aInfo.id)
      { // create entry
        aInfo.id=aDB.insert("menu_item","",values);
        Log.i("DebugFolder","Inserted folder "+aInfo.id+" "+aInfo.getTitle()+" to DB");
        if(-1==aInfo.id)
        {
          return false;
        }
      }
      else
      {
        Log.i("DebugFolder","Updated folder "+aInfo.id+" "+aInfo.getTitle()+" to DB");
        aDB.update("menu_item", values, "_id="+aInfo.id, null);
      }
      res=updateFolderAppToDB(aDB, aInfo);
    }
    aInfo.markAsClean();
    return res;
  }
  
  private boolean removeFolderFromDB(SQLiteDatabase aDB,UserFolderInfo aInfo)
  {
    Log.i("DebugFolder","Removing folder "+aInfo.id+" "+aInfo.getTitle()+" from DB");
    ContentValues values=new ContentValues();
    values.put("parent_id",-1);
    values.put("page",-1);
    values.put("cell",-1);
    // Children are detached to root with page and cell -1 before the folder row is deleted, so the
    // apps remain in the menu.
    aDB.update("menu_item", values, "parent_id="+aInfo.id, null);
    aInfo.updateItemIds(-1L);
    aDB.delete("menu_item","_id="+aInfo.id,null);
    return true;
  }
  
  /* Set apps to no parent and then update them in DB */
  private boolean updateFolderAppToDB(SQLiteDatabase aDB, UserFolderInfo aInfo)
  {
    ContentValues values=new ContentValues();
    values.put("parent_id",-1);
    values.put("page",-1);
    values.put("cell",-1);
    // All rows parented to this folder are detached first, then only the current members are
    // re-parented. An app taken out of the folder therefore ends at root with page and cell -1.
    aDB.update("menu_item", values, "parent_id="+aInfo.id, null);
    
    for(int i=aInfo.getSize()-1;i>=0;i--)
    {
      ApplicationInfo appInfo=aInfo.getItemAt(i);
      appInfo.setParentId(aInfo.id);
      values.clear();
      values.put("parent_id",appInfo.getParentId());
      values.put("page",appInfo.getPageNum());
      values.put("cell",appInfo.getCellNum());
      aDB.update("menu_item", values, "_id="+appInfo.id, null);
      appInfo.markAsClean();
    }
    return true;
  }
  
  public int numFolders()
  {
    return mUserFolders.size();
  }
  
  /**
   * returns containing folder info if it exists in any of the collection
   * 
   * @param aInfo the app info node embedded in the specific folder info
   */
  public UserFolderInfo getContainingFolderFromModel(ApplicationInfo aInfo)
  {
    if(aInfo instanceof UserFolderInfo)
    {
      return null;
    }
    UserFolderInfo folderInfo=getContainingFolderFromList(mUserFolders,aInfo);
    if(folderInfo!=null)
    {
      return folderInfo;
    }
    folderInfo=getContainingFolderFromList(mAddedFolders,aInfo);
    if(folderInfo!=null)
    {
      return folderInfo;
    }
    // item does not have a parent
    aInfo.setParentId(-1L);
    return null;
  }
  
  /**
   * returns containing folder info if it exists in the passed collection
   * 
   * @param aList the UserFolderInfo collection in which to search
   * @param aInfo the app info node embedded in the specific folder info
   */
  private UserFolderInfo getContainingFolderFromList(CopyOnWriteArrayList<UserFolderInfo> aList,ApplicationInfo aInfo)
  {
    UserFolderInfo folderInfo;
    for(int i=aList.size()-1;i>=0;i--)
    {
      folderInfo=aList.get(i);
      if(folderInfo.contains(aInfo))
      {
        return folderInfo;
      }
    }
    return null;
  }
  
  /**
   * Commits the user folder data: moves the added folders into the current collection,
   * commits each current folder and clears the contents of the deleted folders
   */
  public void commit()
  {
    // commit the last snapshot.
    while(mAddedFolders.size()>0)
    {
      // remove(0) keeps the added folders in their creation order after the current ones.
      mUserFolders.add(mAddedFolders.remove(0));
    }
    int i=0;
    for(i=mUserFolders.size()-1;i>=0;i--)
    {
      UserFolderInfo info=mUserFolders.get(i);
      info.commit();
    }
    // Deleted folders are emptied but stay in the list until saveToDB removes their DB rows.
    for(i=mDeletedFolders.size()-1;i>=0;i--)
    {
      UserFolderInfo info=mDeletedFolders.get(i);
      info.clear();
    }
  }
  
  /**
   * Reverts the user folder mDeletedFolders and mUserFolders collection 
   * with respect to mAddedFolders and mDeletedFolder collection
   */
  public void revert()
  {
    mAddedFolders.clear();
    // Deleted folders return to the end of the current list, not to their former positions.
    while(mDeletedFolders.size() > 0)
    {
      mUserFolders.add(mDeletedFolders.remove(0));
    }
    for(int i=mUserFolders.size()-1;i>=0;i--)
    {
      UserFolderInfo info=mUserFolders.get(i);
      info.revert();
    }
  }
  
  /**
   * removes the folder from model and moves to deleted collection
   *
   * @param aInfo the folder to be deleted
   * 
   * @return result status
   */
  public boolean deleteFolder(UserFolderInfo aInfo)
  {
    // A current folder exists in the DB, so it is queued for deletion there. An added folder was
    // never stored, so it is simply dropped.
    if(true==mUserFolders.remove(aInfo))
    { // found in user folders // move to deleted
      mDeletedFolders.add(aInfo);
      return true;
    }
    else if(true==mAddedFolders.remove(aInfo))
    { // item found in added folders
      // assumed that it's not in deleted folders // remove directly
      return true;
    }
    // else not found
    return false;
  }
  
  /**
   * This function clears all the data in mDeletedFolders, mAddedFolders and mUserFolders collection.
   * 
   */
  public void clear()
  {
    // Only memory is cleared; the DB is untouched.
    mAddedFolders.clear();
    mDeletedFolders.clear();
    mUserFolders.clear();
  }
  
}
