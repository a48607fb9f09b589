/*
 * Draws the view's text along an elliptical arc centred on the view instead of TextView's usual
 * layout, using a paint built once from fixed color and size resources. The arc starts just left
 * of the top and sweeps clockwise, and longer text moves its start further left and lengthens the
 * sweep.
 */
package com.galvolin.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galvolin.utils.TR;

/**
 * 设置一个弧形view控件
 */
public class CurvedTextView extends TextView {
	private Paint textPaint;
    private Path arcPath;

 
    public CurvedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(attrs, context);
    }
 
    public CurvedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(attrs, context);
    }
 
    /**
     * 初始化画笔
     */
    private void initPaint(AttributeSet attrs, Context context){
        arcPath = new Path();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(this.getResources().getColor(TR.color.gg_pb_black));
        textPaint.setTextSize(this.getResources().getDimension(TR.dimen.gg_fifteen_sp));
    }
 
    @Override
    protected void onDraw(Canvas canvas) {
 
        int startAngle = -90;
        int endAngle = 90;
 
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
 
        float dp_3 = this.getResources().getDimension(TR.dimen.gg_three_dp);
        float dp_70 = this.getResources().getDimension(TR.dimen.gg_seventy_dp);
        // The oval is 2*(70dp+12dp) wide and 2*70dp+4*3dp tall, and its centre sits 3dp above the
        // view centre.
        RectF rect = new RectF((int) (cx - (dp_70 + 4 * dp_3)), (int) (cy - (dp_70 + 3 * dp_3)), (int) (cx + (dp_70 + 4 * dp_3)), (int) (cy + (dp_70 + dp_3)));
        
        String content = (String) getText();
        int textSize = content.length();
 
        // Odd lengths are rounded up to even. For example, 3 characters become 4, which gives a
        // start of -98 degrees and a sweep of 104, so the arc ends at 6 degrees, just past the
        // right side.
        if (textSize % 2 != 0) {
            textSize = textSize + 1;
        }
 
        float ofset = 10;
 
        // 文字越多，弧线起点越向左延伸
        arcPath.reset();
        arcPath.addArc(rect, startAngle - textSize * 2, textSize + endAngle + ofset);
        // super.onDraw is never called, so this is the only text drawn. The 10 px offset puts the
        // glyphs below the path, which on this clockwise arc means toward the oval's centre.
        canvas.drawTextOnPath(content, arcPath, 0, 10, textPaint);
    }
}
