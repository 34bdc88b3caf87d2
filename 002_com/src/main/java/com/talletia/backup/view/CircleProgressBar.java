/*
 * Draws a circular button-like progress view: a ring, centred text, and either a static progress
 * arc from the top or, while roundEnable is set, a spinner of two opposite 90-degree arcs. The
 * spinner animates by advancing beginArc in onDraw and invalidating itself, so it keeps running
 * until setRoundEnable(false). setEnable switches clickability and the ring and text colours
 * between red and gray, while setProgress sets the ring back to gray.
 */
package com.talletia.backup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 类CircleProgressBar,
 * 作用：圆形进度条，可显示进度或旋转动画
 */
public class CircleProgressBar extends View {
	private int maxProgress=100;//最大进度
	private int progress=0;//当前进度
	private int progressStrokeWidth=2;// 圆边角宽度
	private boolean enable=true;//功能是否被选中
	private int circleColor;//环颜色
	private String text="开始";//scanstatus
	private int textColor;//文字颜色
	private int progressColor;//进度条颜色
	private boolean roundEnable=false;//动画
	/**
	 * The start angle of the spinner, advanced on every spinning frame.
	 */
	private int beginArc = 0;//每个圆弧开始的角度
	RectF oval = new RectF();
	Paint paint = new Paint();
	public static final int COLOR_RED = Color.rgb(255, 76, 76);
	public static final int COLOR_GRAY = Color.rgb(128, 128, 128);
	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		//初始化
		circleColor = COLOR_GRAY;
		progressColor = COLOR_RED;
		textColor = COLOR_GRAY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 计算最小边
		int width = this.getWidth();
		int height = this.getHeight();
		if (width != height) {
			int min = Math.min(width, height);
			width = height = min;
		}
		paint.setAntiAlias(true); // 设置画笔抗锯齿
		paint.setColor(circleColor); // 设置画笔颜色
		canvas.drawColor(Color.TRANSPARENT); // 透明背景

		paint.setStrokeWidth(progressStrokeWidth); // 设置圆环的宽度
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		oval.left = progressStrokeWidth / 2 + 1; // 左上角x
		oval.top = progressStrokeWidth / 2 + 1; // 左上角y
		oval.right = width - progressStrokeWidth / 2 - 1; // 右下角x
		oval.bottom = height - progressStrokeWidth / 2 - 1; // 右下角y
		canvas.drawArc(oval, -90, 360, false, paint); // 画圆弧

		// 	画类型文字
		paint.setStrokeWidth(1);
		// The text is one fifth of the height, e.g. 20 px for 100 px.
		int dataTextHeight = (height /5); // 根据圆的尺寸调节字体
		paint.setTextSize(dataTextHeight);
		
		paint.setColor(textColor);
		int dataTextWidth = (int) paint.measureText(text, 0, text.length()); // 测量文字所占的宽度
		
		paint.setStyle(Paint.Style.FILL); // 设置实心

		// A baseline at centre plus half the text size roughly centres the text vertically, e.g.
		// 60 for a 100 px view.
		canvas.drawText(text, width / 2
				- dataTextWidth/2, height/2 + dataTextHeight/2, paint);
		//		画进度条
		Paint paintWave = new Paint();   
		paintWave.setAntiAlias(true);
		paintWave.setColor(progressColor);  
		int nWaveWidth = 4;// 进度条宽度
		paintWave.setStrokeWidth(nWaveWidth);
		paintWave.setStyle(Paint.Style.STROKE); // 设置空心   
		RectF ov = new RectF();
		ov.left = 2; //左上角x
		ov.top = 2; //左上角y
		ov.right = width - 2;  //右下角x
		ov.bottom = height - 2; // 右下角y   

		if(roundEnable){
			int endBeginArc = beginArc + 90;
			// The two arcs start 180 degrees apart, so the spinner is symmetric.
			canvas.drawArc(ov, beginArc, 90, false, paintWave);
			canvas.drawArc(ov, beginArc + 180, 90, false, paintWave);
			// At 3 degrees per frame, one full turn takes 120 frames before wrapping to 0.
			beginArc = beginArc +3;
			if(beginArc>=360){
				beginArc=0;
			}
			// Invalidating from inside onDraw schedules the next frame, which drives the animation
			// loop.
			this.invalidate();
		}else{
			canvas.drawArc(ov, -90, (float)progress/(float)maxProgress*360, false, paintWave);
		}
	}


	public int getMaxProgress() {
		return maxProgress;
	}

	/**
	 * 在UI Thread调用
	 * **/
	public void setMaxProgress(int max){ 
		maxProgress = max;
	}
	public void setProgress(int progressLen){ 
		progress=progressLen;
		// This overrides the red ring that setEnable(true) sets.
		circleColor = COLOR_GRAY;
		this.invalidate();
	}


	public int getProgress() {
		return progress;
	}
	public void setEnable(boolean enable){
		this.enable=enable;
		this.setClickable(enable);
		if(enable){
			circleColor = COLOR_RED;
			textColor = COLOR_RED;
		}else{
			circleColor = COLOR_GRAY;
			textColor = COLOR_GRAY;
		}
		this.invalidate();
	}

	public void setProgressColor(int color){
		progressColor = color;
		this.invalidate();
	}
	public void setText(String str){
		text=str;
		this.invalidate();
	}
	/**
	 * Resolves a string resource id through the view's context.
	 */
	public void setText(int str){
		setText(getContext().getString(str));
	}

	public void setRoundEnable(boolean b){
		roundEnable = b;
		this.invalidate();
	}
	public void setBeginArc(int beg){
		beginArc = beg;
		this.invalidate();
	}
}
