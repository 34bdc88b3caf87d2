/*
 * Shows a score as a large number in a circle, coloured by value band, with a state machine IDLE →
 * SHOW → SHOW_ENDING → SHOW_ENDING_POINTS → IDLE. startAnimation resets the view and starts an
 * UpdateTask thread that repeatedly posts a redraw, sleeps stepTime and advances the state. In
 * SHOW, arcs rotate and the shown number steps one unit per tick toward the target. stopAnimation
 * moves to SHOW_ENDING, which finishes counting, widens the arcs until they merge, then raises
 * three dots before returning to IDLE and ending the thread. The state, both progress values and
 * updateTask are volatile because the worker thread and the UI thread share them.
 */
package com.talletia.backup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.mmi.R;

public class CircleRotationAnimation extends View {
	private volatile ANIMATION_STATE mState = ANIMATION_STATE.STATE_IDLE;
	/**
	 * The worker keeps looping only while it is the object stored here, so setting this to null or
	 * to a new task stops the old loop.
	 */
	private volatile UpdateTask updateTask = null;
	private int parts = 4;//多少弧线
	private int eachArc= 360/parts;//每段弧多少弧度
	/**
	 * These are the rotation offset of the arcs, the sweep of each drawn arc, and the degrees
	 * added per tick.
	 */
	private int curBeginArc = 3; 
	private int curEachArc= 3; 
	private int stepArc= 9; 
	private int stepTime= 50;//ms 
	private int progressStrokeWidth=6;// 圆边角宽度
	

	float h3PointsMove;
	float h3PointsMoveStep = 9;
	/**
	 * The per-dot rise offsets; a dot is drawn only once its offset is positive.
	 */
	float[] h3PointsCurMove = new float[3];
	float distance3Points;
	float radius3points;
	float x3Points;
	float y3Points;
	
	private volatile int progress=0;//当前进度
	/**
	 * The worker moves progress one unit per tick toward this target.
	 */
	private volatile int destProgress=0;//目标进度
	
	private String title = "";
	private String detail = "";
	RectF oval = new RectF();
	RectF bgRect = new RectF();
	int width;
	int height;
	Paint paint = new Paint();

	public CircleRotationAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(parts);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the worker after reattachment if an animation is still in progress.
		if(!getAnimationState().equals(ANIMATION_STATE.STATE_IDLE) && updateTask==null){
			updateTask = new UpdateTask();
			updateTask.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the task makes the worker's identity check fail, so it exits after its current
		// sleep and tick.
		updateTask = null;
		super.onDetachedFromWindow();
	}
	
	public void init(int parts){
		this.parts = parts;//多少弧线
		this.eachArc= 360/parts;//每段弧多少弧度
		this.curBeginArc = 0;
		// With 4 parts each arc sweeps 90 degrees, and only even-indexed arcs are drawn, so they
		// cover half the ring.
		this.curEachArc= eachArc;
		// Title and detail are reset on every init, so startAnimation overwrites a title set
		// earlier.
		setTitle(BackupApplication.getContext().getString(R.string.safety));
		detail = BackupApplication.getContext().getString(R.string.detecting);
		// Staggered starts with step 9 (0, -45, -90) make the dots rise one after another, each 5
		// ticks apart.
		h3PointsCurMove[0] = 0;
		h3PointsCurMove[1] = -5*h3PointsMoveStep;
		h3PointsCurMove[2] = -10*h3PointsMoveStep;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true); // 设置画笔抗锯齿
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		// Geometry is recomputed each frame, so size changes take effect on the next draw.
		calcRect();
		switch(getAnimationState()){
		case STATE_IDLE:
			paint.setStrokeWidth(progressStrokeWidth); // 设置圆环的宽度
			paint.setColor(getColour()); // 设置画笔颜色
			canvas.drawArc(oval, -90, 360, false, paint); // 画圆弧
			drawTitle(canvas);
			drawProcess(canvas);
			draw3Points(canvas);
			break;
		case STATE_SHOW:
		case STATE_SHOW_ENDING:
			drawCircleAnimation(canvas);
			drawTitle(canvas);
			drawProcess(canvas);
			drawDetail(canvas);
			break;
		case STATE_SHOW_ENDING_POINTS:
			paint.setStrokeWidth(progressStrokeWidth); // 设置圆环的宽度
			paint.setColor(getColour()); // 设置画笔颜色
			canvas.drawArc(oval, -90, 360, false, paint); // 画圆弧
			
			drawTitle(canvas);
			drawProcess(canvas);
			draw3PointsAnimation(canvas);
			break;
			default:
				break;
		}
	}
	private void draw3PointsAnimation(Canvas canvas){
		paint.setColor(0xFF808080);
		// A dot is drawn at the ring bottom minus its offset; when the offset reaches h3PointsMove
		// it lands on y3Points, the resting spot draw3Points uses in IDLE.
		float y3PointsMove = y3Points+h3PointsMove;
		if(h3PointsCurMove[0]>0)
			canvas.drawCircle(x3Points-distance3Points, y3PointsMove -h3PointsCurMove[0], radius3points, paint);
		if(h3PointsCurMove[1]>0)
			canvas.drawCircle(x3Points, y3PointsMove -h3PointsCurMove[1], radius3points, paint);
		if(h3PointsCurMove[2]>0)
			canvas.drawCircle(x3Points+distance3Points, y3PointsMove -h3PointsCurMove[2], radius3points, paint);
	}
	private void draw3Points(Canvas canvas){
		paint.setColor(0xFF808080);
		canvas.drawCircle(x3Points-distance3Points, y3Points, radius3points, paint);
		canvas.drawCircle(x3Points, y3Points, radius3points, paint);
		canvas.drawCircle(x3Points+distance3Points, y3Points, radius3points, paint);
	}
	private void drawDetail(Canvas canvas){
		paint.setColor(0xFF404040);
		paint.setStrokeWidth(1);
		int dataTextHeight = (height /12); // 根据圆的尺寸调节字体
		paint.setTextSize(dataTextHeight);
		
		int dataTextWidth = (int) paint.measureText(detail, 0, detail.length()); // 测量文字所占的宽度
		
		paint.setStyle(Paint.Style.FILL); // 设置实心

		canvas.drawText(detail, width / 2
				- dataTextWidth/2, height *5/6 , paint);
	}
	private void drawTitle(Canvas canvas){
		if(title == null || title.length() < 1) return ;
		paint.setColor(0xFF404040);
		paint.setStrokeWidth(1);
		int dataTextHeight = (height /12); // 根据圆的尺寸调节字体
		paint.setTextSize(dataTextHeight);
		int dataTextWidth = (int) paint.measureText(title, 0, title.length()); // 测量文字所占的宽度
		
		paint.setStyle(Paint.Style.FILL); // 设置实心

		canvas.drawText(title, width / 2
				- dataTextWidth/2, height /5 , paint);
	}
	private void drawProcess(Canvas canvas){
		paint.setColor(getColour());
		paint.setStrokeWidth(1);
		String process = progress+"" ;
		// The number is half the view height, with its baseline at two thirds of the height.
		int dataTextHeight = (height /2); // 根据圆的尺寸调节字体
		paint.setTextSize(dataTextHeight);
		
		int dataTextWidth = (int) paint.measureText(process, 0, process.length()); // 测量文字所占的宽度
		
		paint.setStyle(Paint.Style.FILL); // 设置实心

		canvas.drawText(process, width / 2
				- dataTextWidth/2, height*2/3 , paint);
	}
	
	
	private void drawCircleAnimation(Canvas canvas){
		// 画圆弧背景
		paint.setColor(0xFFB0B0B0);
		paint.setStrokeWidth(progressStrokeWidth-3); // 设置圆环的宽度
		canvas.drawArc(bgRect, -90, 360, false, paint); // 画圆弧
		paint.setStrokeWidth(progressStrokeWidth); // 设置圆环的宽度
		paint.setColor(getColour()); // 设置画笔颜色
		// Skipping odd indices leaves gaps, e.g. 4 parts draw arcs 0 and 2, facing each other.
		for(int i=0;i<parts;i++){
			if(i%2>0) continue;
			canvas.drawArc(oval, curBeginArc + eachArc*i, curEachArc, false, paint);
		}
	}
	private void calcRect(){
		// 计算最小边
		width = this.getWidth();
		height = this.getHeight();
		if (width != height) {
			int min = Math.min(width, height);
			width = height = min;
		}
		
		oval.left = progressStrokeWidth/2; //左上角x
		oval.top = progressStrokeWidth/2; //左上角y
		oval.right = width - progressStrokeWidth/2;  //右下角x
		oval.bottom = height - progressStrokeWidth/2; // 右下角y
		
		bgRect.left = 2 + oval.left;
		bgRect.top = 2 + oval.top;
		bgRect.right = - 2 + oval.right;
		bgRect.bottom = - 2 + oval.bottom;
		
		distance3Points = (oval.right-oval.left)/24 ;//相邻两点圆心距离
		radius3points = (oval.bottom-oval.top)/60 ;//小圆形半径
		x3Points = oval.left+(oval.right-oval.left)/2;
		y3Points = oval.bottom- (oval.bottom-oval.top)/6;
		h3PointsMove = oval.bottom-y3Points-radius3points;
	}
	/**
	 * Picks one of five colours by thresholds 90, 70, 50 and 20, checked from the top down.
	 */
	private int getColour(){
		if(progress>=90)
			return 0xFF80D900;
		else if(progress>=70)
			return 0xFFC1DC00;
		else if(progress>=50)
			return 0xFFE1C258;
		else if(progress>=20)
			return 0xFFFF8D4C;
		return 0xFFFF4C4C;
	}
	/**
	 * 在UI Thread调用
	 * **/
	public void setProgress(int progress) {
		setProgressNotInUiThread(progress);
	}

	private void setProgressNotInUiThread(int progress) {
			// During SHOW only the target changes and the worker steps toward it; in other states
			// the value jumps at once. Only IDLE posts a redraw, because the worker redraws while
			// animating.
			this.destProgress = progress;
			if(!getAnimationState().equals(ANIMATION_STATE.STATE_SHOW)){
				this.progress = destProgress;
			}
			if (getAnimationState().equals(ANIMATION_STATE.STATE_IDLE))
				postInvalidate();
	}

	public int getProgress() {
		return progress;
	}
	public void setAnimationStepArc(int arc){
		// Steps of 180 degrees or more are ignored.
		if(arc<180)
			this.stepArc = arc;
	}
	public void setAnimationStepTime(int time){
		if(time>0)
			this.stepTime = time;
	}
	/**
	 * Only starts from IDLE, and reuses a worker that is still running.
	 */
	public void startAnimation(){
		if(getAnimationState().equals(ANIMATION_STATE.STATE_IDLE)){
			init(this.parts);
			move2AnimationState(ANIMATION_STATE.STATE_SHOW);
			if(updateTask==null){
				updateTask = new UpdateTask();
				updateTask.start();
			}
		}
	}
	public void stopAnimation(){
		if(getAnimationState().equals(ANIMATION_STATE.STATE_SHOW)){
			move2AnimationState(ANIMATION_STATE.STATE_SHOW_ENDING);
		}
	}
	private void processAnimationState(){
		switch(getAnimationState()){
		case STATE_SHOW:
			curBeginArc += stepArc;
			if(curBeginArc > 360)
				curBeginArc = 0;
			// One unit per tick: going from 0 to 80 at 50 ms takes 80 ticks, about 4 seconds.
			if(destProgress>progress){
				progress++;
			}else if(destProgress<progress){
				progress--;
			}
			break;
		case STATE_SHOW_ENDING:
			// Rotation continues until the shown number reaches the target, and only then does
			// merging begin.
			if(destProgress != progress){
				curBeginArc += stepArc;
				if(curBeginArc > 360)
					curBeginArc = 0;
				if(destProgress>progress){
					progress++;
				}else if(destProgress<progress){
					progress--;
				}
			}else{
				//动画融点
				int dstArc = 2* eachArc;
				if(curEachArc < dstArc){
					curEachArc += stepArc;
					if(curEachArc >= dstArc){
						curEachArc = dstArc;
						move2AnimationState(ANIMATION_STATE.STATE_SHOW_ENDING_POINTS);
					}
				}
			}
			break;
		case STATE_SHOW_ENDING_POINTS:
			//三个点融点动画
			if(h3PointsCurMove[2] == h3PointsMove){
				updateTask = null;
				move2AnimationState(ANIMATION_STATE.STATE_IDLE);//回到正常的状态
			}else{
				for(int i=0;i<3;i++){
					if((h3PointsCurMove[i] < (h3PointsMove))){
						h3PointsCurMove[i] += h3PointsMoveStep;
					}else{
						h3PointsCurMove[i] = h3PointsMove;
					}
				}
			}
			break;
			default:
				break;
		}
	}
	public ANIMATION_STATE getAnimationState(){
		return mState;
	}
	private void  move2AnimationState(ANIMATION_STATE state){
		mState = state;
	}
	public void setTitle(String str){
		title = str;
	}
	public enum ANIMATION_STATE {
		STATE_IDLE,
		STATE_SHOW, 
		STATE_SHOW_ENDING,
		STATE_SHOW_ENDING_POINTS
	}
	class UpdateTask extends Thread{
		@Override
		public void run() {
			// Each pass redraws, sleeps, then advances, so every frame shows the state from before
			// the next step.
			while(updateTask == this && !getAnimationState().equals(ANIMATION_STATE.STATE_IDLE)){
				try {
					postInvalidate();
					this.sleep(stepTime);
					processAnimationState();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
