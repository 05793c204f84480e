package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The launch overlay's mark: a rounded square in the overlay colour with a solid disc in the
 * primary colour at its centre.
 */
public final class SplashMarkView extends View {
    private final Paint primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SplashMarkView(Context context, int primary, int overlay) {
        super(context);
        primaryPaint.setColor(primary);
        overlayPaint.setColor(overlay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = Math.min(width, height) * 0.24f;
        canvas.drawRoundRect(0, 0, width, height, radius, radius, overlayPaint);
        canvas.drawCircle(width / 2, height / 2, Math.min(width, height) * 0.28f, primaryPaint);
    }
}
