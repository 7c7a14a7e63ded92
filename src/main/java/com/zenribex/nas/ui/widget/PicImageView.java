package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenribex.dmcsdk.model.DMFile;

/**
 * Thumbnail cell of the picture grids. It carries the file it shows and where that file sits
 * (group, slot in the row, position), so one click listener can serve every cell, and it holds the
 * cell's check mark view. In edit state (3) a selected picture is drawn dimmed.
 */
public class PicImageView extends ImageView {

    private static final int STATE_EDIT = 3;
    private static final int STATE_NORMAL = 1;
    private static final int SELECTED_MASK = Color.parseColor("#66000000");

    private int mUnitId;
    private int mUnitGroupId;
    private int mIdInLine;
    private DMFile mDMFile;
    private ImageView mIcon;
    private int mEditState = STATE_NORMAL;

    public PicImageView(Context context) {
        this(context, null);
    }

    public PicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getUnitId() {
        return mUnitId;
    }

    public void setUnitId(int unitId) {
        mUnitId = unitId;
    }

    public int getUnitGroupId() {
        return mUnitGroupId;
    }

    public void setUnitGroupId(int unitGroupId) {
        mUnitGroupId = unitGroupId;
    }

    public int getIdInLine() {
        return mIdInLine;
    }

    public void setIdInLine(int idInLine) {
        mIdInLine = idInLine;
    }

    public DMFile getDMFile() {
        return mDMFile;
    }

    public void setDMFile(DMFile file) {
        mDMFile = file;
        invalidate();
    }

    /**
     * The check mark view that belongs to this cell.
     */
    public ImageView getIcon() {
        return mIcon;
    }

    public void setIcon(ImageView icon) {
        mIcon = icon;
    }

    /**
     * 3 is edit (selection) state, 1 normal.
     */
    public void setEditState(int state) {
        mEditState = state;
        invalidate();
    }

    /**
     * Back to the normal look, as outside selection.
     */
    public void resetPic() {
        setEditState(STATE_NORMAL);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // The click listeners flip the file's selected flag; redraw to show it.
        invalidate();
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mEditState == STATE_EDIT && mDMFile != null && mDMFile.selected) {
            canvas.drawColor(SELECTED_MASK);
        }
    }
}
