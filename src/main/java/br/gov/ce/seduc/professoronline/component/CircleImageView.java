/*
 * Clips the image to a circle that is recomputed from the current size in every onDraw, reusing
 * one Path.
 */
package br.gov.ce.seduc.professoronline.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that draws its image clipped to the largest circle that fits in the view.
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * Kept as a field so no path is allocated per frame; it is reset before each use.
     */
    private final Path circle = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        circle.reset();
        // The circle is centred on the view with a radius of half the shorter side: a 200×100 view
        // gets radius 50 at (100, 50).
        circle.addCircle(width / 2, height / 2, Math.min(width, height) / 2, Path.Direction.CW);

        // save and restore bracket the clip so it limits only this view's image drawing. The
        // background is drawn before onDraw, so it is not clipped.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
