/*
 * Shows every word of Common.wordAll in a grid where each tap on a cell moves it through three
 * states, and saves the words left in the last state. The adapter keeps each position's state in
 * orderMap and adds or removes words in the activity's removeList as the state changes. The
 * confirm button reads removeList, gives each word learntimes 2, passes the list to
 * DatabaseHelper.insertStatus and opens LearnWordActivity. Column count, spacing and text size all
 * grow with Common.scale.
 */
package com.zaltara.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltara.base.Common;
import com.zaltara.base.Word;
import com.zaltara.sqlite.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoveActivity extends Activity {
	
	String tag = "RemoveActivity";
	Context context;
	List<Word> removeList;
	Button confirm;
	 private GridView gridview ;
	Intent intent = null;
	/**
	 * Starts as the screen height divided by 480 in integer arithmetic; onCreate replaces it with
	 * Common.scale before any view uses it.
	 */
	int scale = Common.screenheight / 480;
	
	@Override
	   protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 Common.CURRENT_ACTIVITY = this;
		 this.scale = Common.scale;
		 // A scale of 0 would give a grid with zero columns and zero-sized text, so it is raised
		 // to 1; e.g. scale 2 gives two columns, 4 pixels of vertical spacing and text at twice
		 // the small font size.
		 if (scale == 0)
				scale = 1;
		// requestFeature has to run before setContentView, or the window throws; the title bar is
		// dropped and the window goes fullscreen.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,   
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.remove);
		intent = getIntent();
		context = getApplicationContext();
		// Starts empty on every creation and is filled only by the adapter's click handler.
		removeList = new ArrayList<Word>();
		confirm = (Button) findViewById(R.id.confirm_remove);
		gridview = (GridView) findViewById(R.id.gridViewRemove);
		gridview.setNumColumns(scale);
		gridview.setVerticalSpacing(scale * 2);
		Log.i(tag,"wordall size: " + Common.wordAll.size());
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only words whose cell ended in state 2 are in removeList, so only they get
				// learntimes 2 before the list goes to insertStatus; an empty list is passed on
				// unchanged.
				for(Word word: removeList) {
					word.learntimes = 2;
				}
				DatabaseHelper.insertStatus(getBaseContext(), removeList);
				Log.i(tag,"wordall size: " + Common.wordAll.size());
				Intent intent = new Intent(context,LearnWordActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so Back from the learning
				// screen does not return here.
				RemoveActivity.this.finish();
			}
			
		});
		// The adapter gets Common.wordAll itself rather than a copy, so its positions index that
		// shared list.
		initListData(Common.wordAll);
	}
	private void initListData(List<Word> wordList) {
	  
	  
	    RemoveWordAdapter adapter = new RemoveWordAdapter(RemoveActivity.this, wordList, R.layout.remove_word_column);
	    gridview.setAdapter(adapter);
	    
	  }
	@Override
	 protected void onDestroy()
	 {
	   super.onDestroy();
	 }

	 @Override
	 protected void onPause()
	 {
	   super.onPause();
	 }

	 @Override
	 protected void onResume()
	 {
	   
	   super.onResume();
	   // Set again on resume so the shared reference points at this activity each time it comes
	   // back to the foreground.
	   Common.CURRENT_ACTIVITY = this;
	 }

	 @Override
	 protected void onStop()
	 {
	   super.onStop();
	 }
	 
	 /**
	  * Holds a cell's two child views and is stored as the cell's tag, so recycled cells skip
	  * findViewById.
	  */
	 static class ViewHolder {
			CheckBox checkBox;
			TextView wordText;
		}
	  /**
	   * Binds words to cells and runs the three-state cycle; the state lives in orderMap, keyed by
	   * position, because GridView reuses cell views for other positions.
	   */
	  public class RemoveWordAdapter extends BaseAdapter {
		 
		    private Context mContext;
		    private List<Word> mWordList;
		    private LayoutInflater mInflater;
		    private int mResource;
		    // display state per position: 0 word, 1 meaning with prompt, 2 word and meaning (marked for removal)
		    private HashMap<Integer, Integer> orderMap;
		    
		    public RemoveWordAdapter(Context context, List<Word> wordList,
		        int resource) {
		      mContext = context;
		      mResource = resource;
		      mWordList = wordList;
		      mInflater = LayoutInflater.from(mContext);
		      
		      initOrderMap();
		    }
		    
		    /**
		     * Every position starts at state 0; the map is sized from the list at construction, so
		     * it covers exactly the positions present then.
		     */
		    private void initOrderMap() {
		 
		      if (orderMap == null) {
		        orderMap = new HashMap<Integer, Integer>();
		      }
		      
		      orderMap.clear();
		      
		      for (int i = 0; i < mWordList.size(); i++) {
		        orderMap.put(i, 0);
		      }
		    }
		    
		    @Override
		    public int getCount() {
		    	return mWordList.size();
		    }

		    @Override
		    public Object getItem(int position) {
		      return mWordList.get(position);
		    }
		  
		    @Override
		    public long getItemId(int position) {
		  
		      // The position serves as the id, since items are addressed only by their index.
		      return position;
		    }
		  
		    @Override
		    public View getView(final int position, View convertView, ViewGroup parent) {
		    	final ViewHolder hold;
				final	Word word = mWordList.get(position);
					// A null convertView means a new cell, so it is inflated and its children
					// cached in a ViewHolder; otherwise the holder left by an earlier position is
					// reused.
					if (convertView == null) {
						hold = new ViewHolder();
						convertView = mInflater.inflate(mResource, parent, false);
						hold.wordText = (TextView) convertView
							.findViewById(R.id.dispatch_item_select_user_name);
						hold.checkBox =  (CheckBox) convertView
								.findViewById(R.id.dispatch_item_select_user_ckb);
						convertView.setTag(hold);
					} else {
						hold = (ViewHolder) convertView.getTag();
					}
					// The checkbox only mirrors the state; taps go to the listener on the whole
					// cell set below.
					hold.checkBox.setClickable(false);
					hold.wordText.setText(word.word);
					/* 其他各种各样的初始化工作 */
					hold.wordText.setTextColor(getResources().getColor(R.color.white));
					hold.wordText.setTextSize(getResources().getDimension(R.dimen.small_font_size) * scale);
					hold.wordText.setHeight(hold.wordText.getHeight() * scale);
					
					// The state is applied again from orderMap on every bind, because a recycled
					// view still shows what the previous position left on it.
					int order = orderMap.get(position);
					switch (order) {
					case 0:
						hold.wordText.setTextSize(getResources().getDimension(R.dimen.small_font_size) * scale);
						hold.wordText.setText(word.word);
						hold.checkBox.setChecked(false);
						break;
						
					case 1:
						hold.wordText.setTextSize(getResources().getDimension(R.dimen.small_font_size) * scale / 1.3f);
						hold.wordText.setText(Html.fromHtml(word.wordMean+"  "+"<font color='red'>真的认识?</font>"));
						hold.checkBox.setChecked(false);
						break;
						
					case 2:
						hold.wordText.setTextSize(getResources().getDimension(R.dimen.small_font_size) * scale / 1.3f);
						hold.wordText.setText(Html.fromHtml(word.word+"／"+"<font color='black'>"+word.wordMean+"</font>"));
						hold.checkBox.setChecked(true);
						break;
							
					default:
						break;
					}
					
					// A new listener is set on every bind, so the hold and word it captures belong
					// to this position and not to one the view showed before.
					convertView.setOnClickListener(new OnClickListener() {
					        @Override
					        public void onClick(View v) {
					        	int order = orderMap.get(position);
					        	Word tappedWord = mWordList.get(position);
					          // Cycles 0 to 1 to 2 and back to 0; e.g. three taps on a fresh cell
					          // go 0 to 1, 1 to 2, then 2 to 0.
					          if (order < 2) {
					            order++;
					          } else {
					            order = 0;
					          }
					 
					          // The new state is stored before the views change, so a later rebind
					          // of this position shows it.
					          orderMap.put(position, order);
					          Log.i(tag,"order:"+order);
					          Intent intent = new Intent();
					          switch (order) {
					          case 0:
					        	  hold.wordText.setTextSize(getResources().getDimension(R.dimen.small_font_size) * scale);
								  hold.wordText.setText(word.word);
								  hold.checkBox.setChecked(false);
								  // Back in state 0 the word is no longer marked, so it leaves
								  // removeList if it is there.
								  if(removeList.contains(tappedWord)) {
					        		  removeList.remove(tappedWord);
					        	  }
					        	  break;
					          case 1:
								  hold.wordText.setTextSize(getResources().getDimension(R.dimen.small_font_size) * scale / 1.3f);
                                  hold.wordText.setText(Html.fromHtml(word.wordMean+"  "+"<font color='red'>真的认识?</font>"));
                                  // The play service is stopped and then started again with the
                                  // tapped word and index 1, so the new start carries this word's
                                  // extras; state 1 is not a mark, so the word also leaves
                                  // removeList.
                                  intent.setAction("com.matchword3.play");
                                  mContext.stopService(intent);
		        		    	  intent.putExtra("word", tappedWord);
		        		    	  intent.putExtra("index",1);
		        		    	  mContext.startService(intent);
		        		    	  hold.checkBox.setChecked(false);
		        		    	  if(removeList.contains(tappedWord)) {
				        		          removeList.remove(tappedWord);
				        		  }
		        		    	 break;
		        		    	 
					          case 2:
					        	     hold.wordText.setTextSize(getResources().getDimension(R.dimen.small_font_size) * scale / 1.3f);
		        		    	  	 hold.wordText.setText(Html.fromHtml(word.word+"／"+"<font color='black'>"+word.wordMean+"</font>"));
		        		    	  	 intent.setAction("com.matchword3.play");
		        		    	  	 mContext.stopService(intent);
		        		    	  	 intent.putExtra("word", tappedWord);
		        		    	  	 // Same service restart as in state 1, but with index 2.
		        		    	  	 intent.putExtra("index",2);
		        		    	  	 mContext.startService(intent);
		        		    	  	 hold.checkBox.setChecked(true);
		        		    	  	 // The contains check keeps duplicates out of removeList, so
		        		    	  	 // each word appears in the confirmed list only once.
		        		    	  	 if(!removeList.contains(tappedWord)) {
				        		          removeList.add(tappedWord);
				        		  }
		        		    	  	 break;
		        		    	 
					          default:
					              break;
					          }
					        }
					      });
		 
		      return convertView;
		    }
		 
		  }
}
