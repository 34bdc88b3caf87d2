/*
 * Draws a circular data-type tile fitted to the square of the view's shorter side: a white ring,
 * and, once a picture resource is set, a filled disc, an edging ring, a centred icon with a
 * caption under it, a red progress arc, an optional result badge and a translucent overlay when
 * disabled. Each setter stores one field and redraws, except setMaxProgress, whose value is used
 * at the next redraw. setResult turns a task result code into the badge resource.
 */
package com.talletia.backup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.mmi.R;

public class CircleDataType extends View{
	private int maxProgress=100;//最大进度
	private int progress=0;//当前进度
	private int progressStrokeWidth=2;// 圆边角宽度
	private int pictureResId =0;//类型图片
	private boolean enable=true;//功能是否被选中
	private int circleEdgingColor=Color.parseColor("#808080");//圆边框颜色
	private int circleSelectedBackgroundColor = Color.WHITE;//圆弧背景颜色
	private int textColor=Color.parseColor("#808080");//文字颜色
	private String text="";//类型文字
	private boolean bChecked = false;//图标是否点击
	private int pictureResultId=0;//下方结果的图片

	RectF oval = new RectF();
	Paint paint = new Paint();
	public CircleDataType(Context context, AttributeSet attrs) {
		super(context, attrs);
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
		paint.setColor(Color.WHITE); // 设置画笔颜色

		canvas.drawColor(Color.TRANSPARENT); // 透明背景

		paint.setStrokeWidth(progressStrokeWidth); // 设置圆环的宽度
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		// The oval is inset by half the stroke plus 1 px so the stroke is not clipped at the
		// edges, e.g. stroke 2 on a 100 px view gives an oval from 2 to 98.
		oval.left = progressStrokeWidth / 2 + 1; // 左上角x
		oval.top = progressStrokeWidth / 2 + 1; // 左上角y
		oval.right = width - progressStrokeWidth / 2 - 1; // 右下角x
		oval.bottom = height - progressStrokeWidth / 2 - 1; // 右下角y
		canvas.drawArc(oval, -90, 360, false, paint); // 画圆弧
		
//		画中间图片
		if(pictureResId!=0){
			Paint paintCirclePic=new Paint();
			paintCirclePic.setStyle(Paint.Style.FILL);
			if(bChecked){
				paintCirclePic.setColor(circleSelectedBackgroundColor);
				canvas.drawArc(oval, -90, 360, false, paintCirclePic); // 画圆弧
			}else{
				paintCirclePic.setColor(Color.parseColor("#FFFFFF"));
				canvas.drawArc(oval, -90, 360, false, paintCirclePic); // 画圆弧
			}
			
			// The edging ring is drawn after the fill so the fill does not cover it.
			paint.setColor(circleEdgingColor);
			canvas.drawArc(oval, -90, 360, false, paint); // 画圆弧
			// The resource must resolve to a BitmapDrawable or the cast throws ClassCastException.
			Bitmap mPicture = ((BitmapDrawable) getResources().getDrawable(
					pictureResId)).getBitmap();// 获取类型图片
			Paint mPaint = new Paint();
			// The icon is centred horizontally with its top at 5/36 of the height, e.g. 15 px for
			// a 108 px view.
			canvas.drawBitmap(mPicture, width / 2 - mPicture.getWidth() / 2,
					height * 5/36, mPaint);
			
//			 	画类型文字
			int dataTextHeight = (height / (8)); // 根据圆的尺寸调节字体
			paint.setStrokeWidth(1);
			paint.setTextSize(dataTextHeight);
			paint.setStyle(Paint.Style.FILL); // 设置实心
			paint.setColor(textColor);
			int dataTextWidth = (int) paint.measureText(text, 0, text.length()); // 测量文字所占的宽度
			// The baseline comes from the icon height only: a 60 px icon gives 40 + 60 = 100, and
			// the text is drawn at 102.
			int y=mPicture.getHeight() * 2/3 + mPicture.getHeight();
			canvas.drawText(text, dataTextWidth * 0 + width / 2
					- dataTextWidth/2, y + 2, paint);

			
//			画进度条
	        Paint paintWave = new Paint();   
	        paintWave.setAntiAlias(true);
	        paintWave.setColor(Color.rgb(255, 76, 76));  
	        int nWaveWidth = 4;// 进度条宽度
	        paintWave.setStrokeWidth(nWaveWidth);
	        paintWave.setStyle(Paint.Style.STROKE); // 设置空心   
	        RectF ov = new RectF();
	        // The progress ring uses its own fixed 2 px inset and 4 px stroke, independent of
	        // progressStrokeWidth.
	        ov.left = 2; //左上角x
	        ov.top = 2; //左上角y
	        ov.right = width - 2;  //右下角x
	        ov.bottom = height - 2; // 右下角y
	        // The float cast avoids integer division; progress 25 of 100 sweeps 90 degrees
	        // clockwise from the top.
	        canvas.drawArc(ov, -90, (float)progress/maxProgress*360, false, paintWave);
	        
	        if(pictureResultId!=0){
				Bitmap mResultPicture = ((BitmapDrawable) getResources().getDrawable(pictureResultId)).getBitmap();//获取结果图片
				// The result badge is pinned to the bottom-right corner of the square.
				canvas.drawBitmap(mResultPicture, width-mResultPicture.getWidth(),
						height-mResultPicture.getHeight(), mPaint); 
	        }
	        
	        // The disabled overlay is drawn last, so it dims the fill, icon, text, progress arc
	        // and badge alike.
	        if(!enable){
				paintCirclePic.setColor(Color.parseColor("#80FFFFFF"));
				canvas.drawArc(oval, -90, 360, false, paintCirclePic); // 画圆弧
	        }
		}
		
		
	}

	
	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	/**
	 * 在UI Thread调用
	 * **/
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
	/**
	 * 可在子线程调用
	 * **/
	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}
	
	/**
	 * 设置中间图片
	 * **/
	public void setDataTypePicture(int id){
		pictureResId=id;
		this.invalidate();
	}
	/**
	 * 设置功能是否选中
	 * **/
	public void setEnable(boolean enable){
		this.enable=enable;
		this.invalidate();
	}
	/**
	 * 设置圆边角颜色
	 * **/
	public void setCircleEdgingColor(int color){
		circleEdgingColor=color;
		this.invalidate();
	}
	/**
	 * 设置类型文字
	 * **/
	public void setDataTypeText(String text){
		this.text=text;
		this.invalidate();
	}
	
	/**
	 * 设置图标背景颜色
	 * */
	public void setCircleSelectedBackgroundColor(int color){
		circleSelectedBackgroundColor = color;
		invalidate();
	}
	
	/**
	 * 设置是否点击
	 * */
	public void setChecked(boolean checked){
		bChecked = checked;
		invalidate();
	}
	
	
	/**
	 * 设置类型文字颜色
	 * **/
	public void setDataTypeTextColor(int color){
		textColor=color;
		this.invalidate();
	}

	/**
	 * 设置结果
	 * */
	public void setResult(int result){

		// Success maps to the succeed badge, and fail, database-full and app-full map to the
		// failed badge; any other code returns without touching the badge or redrawing, so the
		// previous badge stays.
		switch(result){
			case CommDefine.OKB_TASK_SUCCESS:
				pictureResultId = R.drawable.succeed;
				break;
			case CommDefine.OKB_TASK_FAIL:
				pictureResultId = R.drawable.failed;
				break;
			case CommDefine.OKB_TASK_DBFULL:
			case CommDefine.OKB_TASK_APPFULL:
				pictureResultId = R.drawable.failed;
				break;
			default:
				return;
		}
		invalidate();
	}
	
	/**
	 * Returns 0 until setResult has received one of the recognised codes, since nothing else
	 * assigns this field.
	 */
	public int getResultPic(){
		return pictureResultId;
	}
}
