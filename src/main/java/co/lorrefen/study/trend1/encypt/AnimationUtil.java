/*
 * Static animation helpers: one installs a bottom-entry layout animation on a RecyclerView, and
 * the other plays a zoom-in on a single view.
 */
package co.lorrefen.study.trend1.encypt;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;

public class AnimationUtil {
    public static void animate(Context context, RecyclerView recyclerView){
        final LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(context, R.anim.eg_layout_animation_from_bottom);
        // Forces the loaded animation's duration to 600 ms before it is attached to the list.
        layoutAnimationController.getAnimation().setDuration(600);
        recyclerView.setLayoutAnimation(layoutAnimationController);
    }

    public static void animate(Context context, View view){
        // Starts immediately on the given view. The buy dialog uses this to draw attention to a
        // changed price.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_in));
    }
}
