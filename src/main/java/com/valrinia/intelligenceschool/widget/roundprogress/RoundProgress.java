/*
 * Draws a ring-shaped progress indicator made of a full background circle, a centered text label
 * and an arc whose sweep is progress out of max. The constructor reads the colors, text size,
 * stroke width and label from styled attributes once. onDraw then reuses one Paint for all three
 * drawings, resetting color, width and style before each, and setProgress stores a value and
 * requests a redraw.
 */
package com.valrinia.intelligenceschool.widget.roundprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valrinia.intelligenceschool.R;

public class RoundProgress extends View {

    //初始化画笔
    private Paint paint = new Paint();
    //初始化各种状态
    private int backgroundColor;
    private float strokeWidth;
    private String text;
    private int textColor;
    private float textSize;
    private int progressColor;
    /**
     * Fixed at 100 with no setter; used as the divisor for the arc sweep.
     */
    private int max = 100;
    private int progress = 0;

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // 自定义属性 --> 属性获取
    public RoundProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 获取自定义属性（按 R.styleable.RoundProgress 中的下标读取）
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundProgress);
        // Values are read by index in R.styleable.RoundProgress order, so reordering that
        // styleable changes which value lands in which field.
        this.backgroundColor = array.getColor(0, Color.RED);
        this.progressColor = array.getColor(1, Color.GREEN);
        this.textColor = array.getColor(4, Color.GREEN);
        // getDimension returns these defaults as given, in raw pixels, when the attribute is
        // absent.
        this.textSize = array.getDimension(5, 15);
        this.strokeWidth = array.getDimension(2, 5);
        this.text = array.getString(3);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //1.初始化画笔1 ： 画圆
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(strokeWidth); //设置画笔的宽度
        paint.setStyle(Paint.Style.STROKE);  //设置画笔的类型 描边
        paint.setAntiAlias(true); //开启抗锯齿
        int x = getWidth() / 2;
        int y = getWidth() / 2;
        //圆的半径
        int radius = (int) (x - strokeWidth / 2);
        canvas.drawCircle(x, y, radius, paint); //用画笔的样式去画一个圆；

        //2.初始化画笔 ： 文本
        paint.measureText(text);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        //设置文本的对齐方式
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(0);
        canvas.drawText(text, x, y, paint);  //画文本的一个居中方式

        //3.初始化画笔 ： 圆弧
        RectF rectF = new RectF(x - radius, x - radius, x + radius, x + radius);//确定圆弧的外接矩形
        paint.setColor(progressColor);
        // Restores the ring width after the text step set it to 0.
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);  //设置画笔的类型 描边

		// Multiplies before dividing to keep integer precision: progress 25 of 100 gives 90
		// degrees, drawn clockwise from the three o'clock position.
		int sweepAngle = progress * 360 / max;
        canvas.drawArc(rectF, 0, sweepAngle, false, paint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Values above 100 are stored as 100; postInvalidate allows this to be called off the UI
        // thread.
        if (progress > 100) this.progress = 100;
        postInvalidate();
    }
}
