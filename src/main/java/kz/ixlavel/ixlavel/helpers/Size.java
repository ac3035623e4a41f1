package kz.ixlavel.ixlavel.helpers;

import android.content.Context;
import android.util.TypedValue;

public class Size {

    /**
     * Treats the argument as dp and returns pixels, cut toward zero. For example, 10 at density
     * 2.0 gives 20.
     */
    public static int convertDpToPx(int dp, Context context){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

}
