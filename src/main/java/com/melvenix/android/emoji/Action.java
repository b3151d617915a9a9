/*
 * Serializable action marker; its nested enum provides the UNDO, DONE and IGNORE values.
 */
package com.melvenix.android.emoji;

import java.io.Serializable;

/**
 * 封装行为接口。
 */
public interface Action extends Serializable{
	
	/**
	 * 行为类型枚举。
	 * 
	 */
	enum ActionType implements Action {
		UNDO, DONE, IGNORE
	}
	
	
}
