/*
 * Supplies the cells of a photo grid, where each cell is the inflated layout, whose root must
 * itself be an ImageView, and the image loader fills it from the item's mini photo URL. The
 * adapter keeps its own reference to the list and answers count and items from it. setGridData
 * therefore swaps what the grid shows and tells the grid to redraw.
 */
package kz.ixlavel.ixlavel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import kz.ixlavel.ixlavel.models.GridItem;

/**
 * One cell per GridItem: the layout's ImageView shows the item's photo_mini.
 */
public class GridViewAdapter extends ArrayAdapter<GridItem> {
    private final int layoutResourceId;
    private ArrayList<GridItem> mGridData;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<GridItem> mGridData) {
        super(context, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mGridData = mGridData;
    }

    /**
     * Only mGridData is replaced here. ArrayAdapter's own list stays the one given to the
     * constructor, so its add, remove or filter would act on that old list, not on what getCount
     * and getItem read.
     */
    public void setGridData(ArrayList<GridItem> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGridData.size();
    }

    @Override
    public GridItem getItem(int position) {
        return mGridData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is. The cast requires the layout's root to be an
        // ImageView, or it throws ClassCastException.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = (ImageView) LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        ImageLoader.getInstance().displayImage(getItem(position).getPhotoMini(), imageView);
        return imageView;
    }
}
