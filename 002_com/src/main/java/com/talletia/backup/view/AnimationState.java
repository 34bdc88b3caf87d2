package com.talletia.backup.view;

/**
 * Phases of CircleRotationAnimation, in the order it moves through them.
 */
public enum AnimationState {  
	STATE_IDLE, 		// 默认静止状态
	STATE_SHOW,			// 开始动态显示
	STATE_SHOW_ENDING,	// 动态显示，显示目标得分
	STATE_SHOW_ENDING_POINTS,	// 掉点点线性
}
