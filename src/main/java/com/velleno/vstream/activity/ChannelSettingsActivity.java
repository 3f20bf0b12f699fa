/*
 * Click listener that ignores fast repeated clicks; its switch has no cases, so clicks do nothing
 * else.
 */
package com.velleno.vstream.activity;

import android.app.Activity;
import android.view.View;

import com.velleno.vstream.util.DoubleClickAble;

public class ChannelSettingsActivity extends Activity implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		if (DoubleClickAble.isFastDoubleClick()){
			return;
		}
		switch(v.getId()){
		}
	}

}
