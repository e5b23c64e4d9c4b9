/*
 * A folder item in the launcher manager that fades while the menu fast-scrolls, scales around its
 * bottom centre and adds a dropped application to its folder.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.util.AttributeSet;

public class LauncherManagerFolderItemView extends UserFolderItemView {
	public LauncherManagerFolderItemView(Context aContext) {
		this(aContext, null);
	}
	
	public LauncherManagerFolderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchDrawGL(GLCanvas canvas){
        canvas.save();

        // Fade the item while fast scrolling
        float factor = mLauncher.getMenuManager().getFastScrollFactor();
        // A factor of 0 leaves alpha untouched; otherwise alpha = 0.3 + 0.3*(1 - factor), so
        // factor 1 gives 0.3 and factor 0.5 gives 0.45. save and restore keep the alpha to this
        // item.
        if(factor != 0f){
            canvas.setAlpha(0.3f + 0.3f*(1f - factor));

        }


		super.dispatchDrawGL(canvas);
        canvas.restore();
		return false;
	}
	
	@Override
	protected void applyScale(GLCanvas canvas, float scale){
		// Moves the pivot to the bottom centre, scales, then moves back; for an 80x100 item the
		// pivot is (40, 100).
		canvas.translate(getWidth()/2  , getHeight());
		canvas.scale(scale, scale);
		canvas.translate(-getWidth()/2, -getHeight());
	}

	@Override
	public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo) {
		// onDragExit runs before the accept check, so it happens whether or not the drop is
		// accepted.
		onDragExit(source, x, y, xOffset, yOffset, dragInfo);
		if(!acceptDrop(source, x, y, xOffset, yOffset, dragInfo)) return false;
		
		// Assumes dragInfo is a LauncherDragInfo carrying an ApplicationInfo and the tag is a
		// UserFolderInfo; otherwise the casts throw.
		ItemInfo item = ((LauncherDragInfo) dragInfo).getDraggingItemInfo();
		UserFolderInfo folderInfo = (UserFolderInfo) getTag();
		folderInfo.add((ApplicationInfo) item, false);
		
		return true;
	}
}
