/*
 * Network-state screen built from the network layout: tapping try_net_txt calls exit(), while
 * set_net_txt is looked up but gets no listener here.
 */
package com.tortemex.wst.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

 public class NetworkStateActivity extends BaseActivity{
	 public TextView try_net_txt,set_net_txt;
	  protected void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.network);
	    
	    try_net_txt = (TextView)findViewById(R.id.try_net_txt);
	    set_net_txt = (TextView)findViewById(R.id.set_net_txt);
	    try_net_txt.setOnClickListener(new View.OnClickListener(){

			
			@Override
			public void onClick(View v) {
				exit();
			}
	    	
	    });
}
 }
