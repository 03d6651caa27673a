/*
 * Activity that only runs the BaseActivity setup and sets no layout of its own.
 */
package com.ixvera.launchersub.app.study;

import android.os.Bundle;

import com.ixvera.launchersub.framework.base.BaseActivity;

/**
 * 问题解答
 *
 */
public class QuestionsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
