/*
 * Custom view that draws a row centred on the view: the label, a short line, a gap holding a ball
 * bitmap, another line and the label again. Colour and label come from SosView attributes, while
 * sizes come from dimension resources and are fixed at construction. onDraw recomputes every
 * coordinate from the current width and height, so the row stays centred after a resize.
 */
package com.pt.flashlight.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.phonetools.brightest.flashlight.free.R;

public class SosView extends View {

    Context context;

    private int paintColor;

    private String label;

    private int lineLength;//两侧线段的长度
    private int strokeWidth;//线宽

    private int gapSmall;//文字与线段之间的间距

    private int centerGap;//中间小球两侧线段之间的间隔

    private float labelX;
    private int labelY;

    private float leftLineX;
    private float lineY;
    private float leftLineEndX;

    private float rightLineStartX;
    private float rightLineEndX;

    private float rightLabelX;

    private Bitmap ballBitmap;
    private int ballX;
    private int ballY;

    private Paint paint;

    public SosView(Context context) {
        this(context, null);
    }

    public SosView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public SosView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initFromAttributes(attrs);
    }

    private void initFromAttributes(AttributeSet attrs) {
        // Index 0 of the styleable is read as the colour, defaulting to colour A1, and index 1 as
        // the label.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.pt.flashlight.R.styleable.SosView);
        paintColor = ta.getColor(0, ContextCompat.getColor(context, R.color.A1));
        // Without a label attribute, e.g. when created in code, the label is empty.
        label = ta.getString(1);
        if (label == null) label = "";
        ta.recycle();

        lineLength = context.getResources().getDimensionPixelSize(R.dimen.dp_20);
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_2);
        gapSmall = context.getResources().getDimensionPixelSize(R.dimen.dp_8);

        centerGap = context.getResources().getDimensionPixelSize(R.dimen.dp_40);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(paintColor);
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.sp_20));
        paint.setStrokeWidth(strokeWidth);
        // Every instance loads its own typeface from the asset, so the text uses that font rather
        // than the default one.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "AGENCYB.TTF");
        paint.setTypeface(typeface);
        ballBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sos_ball_off);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //文字宽度
        float labelW = paint.measureText(label);

        //左侧文字开始绘制点x坐标
        labelX = getWidth() / 2f - labelW - lineLength - gapSmall - (float) centerGap / 2;
        //左侧文字绘制点y坐标
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Baseline chosen so the text box is centred vertically, using integer arithmetic: with
        // height 100, descent 5, top -20 and bottom 6 this gives 50 - 5 + 13 = 58.
        labelY = getHeight() / 2 - fm.descent + (fm.bottom - fm.top) / 2;

        //左侧线起点x坐标
        leftLineX = labelX + labelW + gapSmall;
        //横向线y坐标
        lineY = (getHeight() - strokeWidth) / 2;
        //左侧线终点x坐标
        leftLineEndX = labelX + labelW + gapSmall + lineLength;

        //右侧线起点x坐标
        rightLineStartX = getWidth() / 2f + (float) centerGap / 2;
        //右侧线终点x坐标
        rightLineEndX = rightLineStartX + lineLength;

        //右侧文字开始x坐标
        rightLabelX = rightLineStartX + gapSmall + lineLength;

        //ball开始绘制点x坐标
        ballX = (getWidth() - ballBitmap.getWidth()) / 2;
        //ball开始绘制点y坐标
        ballY = (getHeight() - ballBitmap.getHeight()) / 2;

        canvas.drawText(label, labelX, labelY, paint);
        canvas.drawLine(leftLineX, lineY, leftLineEndX, lineY, paint);
        canvas.drawLine(rightLineStartX, lineY, rightLineEndX, lineY, paint);
        canvas.drawText(label, rightLabelX, labelY, paint);
        canvas.drawBitmap(ballBitmap, ballX, ballY, paint);
    }

    public void setPaintColor(int paintColor) {
        // Only the paint changes, and the paintColor field keeps its constructor value;
        // postInvalidate schedules a redraw and may be called off the UI thread.
        paint.setColor(paintColor);
        postInvalidate();
    }
}
