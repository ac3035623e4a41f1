/*
 * Builds a fragment whose view is a GridView created in code, with three fixed columns and a dark
 * background colour. It sets no adapter, so the grid shows no items unless one is attached later.
 */
package kz.ixlavel.ixlavel.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import kz.ixlavel.ixlavel.R;

public class PhotoGridFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = new GridView(getActivity());
        gridView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,GridView.LayoutParams.MATCH_PARENT));
        gridView.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimaryDark));
        gridView.setNumColumns(3);
        gridView.setColumnWidth(GridView.AUTO_FIT);
        // These spacings are in pixels, not dp.
        gridView.setVerticalSpacing(5);
        gridView.setHorizontalSpacing(5);
        // With stretch mode, the three columns widen to share any leftover width.
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        return gridView;
    }
}
