/*
 * Lets the user find lamps on the local network, choose which ones to update, rename or reset
 * them, and send them the phone's current date and time. A search broadcasts a probe over
 * GlobalInstance.comm_sock. A background thread then collects replies for a fixed window into
 * GlobalInstance.lampinfo_array, which is saved to the "lampinfo" file and drawn as rows by
 * refreshTable. Sends and receives on the shared socket are made while holding
 * GlobalInstance.lock_mutex. Socket work runs on new threads, and list display and dialog changes
 * are posted back through runOnUiThread.
 */
package com.cyrelio.guangdianpad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class TimeSet extends SuperActivity {
		
	Button btnDateTime;
	Button btnSubmit;
	Button btnSearch;
	LinearLayout chkAllLayout;
	ImageView chkAllView;
	/**
	 * State of the select-all control. It starts true, is toggled by the header controls, and is
	 * recomputed when a single row changes.
	 */
	boolean chkAll = true;
	
	/**
	 * Row check images and their layouts, rebuilt by refreshTable in the same order as
	 * GlobalInstance.lampinfo_array, so a view's position in either list is its lamp's index.
	 */
	public ArrayList<ImageView> chkViewArray;
	public ArrayList<LinearLayout> chkLayoutArray;
	
	LinearLayout content_layout;
	ScrollView scrollView;
	
	CountDownTimer waitTimer = null; 
	boolean bSendBroadcast = false;
	ProgressDialog progDlg = null;
	
	/**
	 * Length in milliseconds of the reply-collecting window; send_recvBroadcast sets it to 15000
	 * before each search.
	 */
	int waitDelay = 17000;
	static final int rowCount = 6;
	/**
	 * Height of each row built by refreshTable, passed as a pixel value to LayoutParams.
	 */
	static final int rowHeight = 70;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeset_layout);
		GlobalInstance.g_curContext = this;
		progDlg = new ProgressDialog(this);
		progDlg.setIndeterminate(true);
		progDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		updateProgress("                  ");
		progDlg.setCanceledOnTouchOutside(false);
		progDlg.setCancelable(false);
		
		// date time set button
		GlobalInstance.g_Separator = this.getIntent().getStringExtra("separator");
		GlobalInstance.g_Index = this.getIntent().getIntExtra("index", 0);
		// With no "separator" extra the separator defaults to "-"; readDateFormat below can still
		// replace both values from the saved file.
		if(GlobalInstance.g_Separator == null){
			GlobalInstance.g_Separator = "-";			
		}

		Calendar cur_date = Calendar.getInstance();
		btnDateTime = findViewById(R.id.btn_date);
		// Called after the extras are read, so a readable saved format wins over them; on failure
		// the extras stay.
		readDateFormat();
		// Calendar.MONTH counts from 0, hence the +1 for the displayed month.
		btnDateTime.setText(TimeFormatSet.getDateStr(
				cur_date.get(Calendar.YEAR), cur_date.get(Calendar.MONTH) + 1, cur_date.get(Calendar.DATE), GlobalInstance.g_Index, GlobalInstance.g_Separator));
		
		btnDateTime.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The button passes today's date, not the displayed text, to TimeFormatSet.
				Calendar cur_date = Calendar.getInstance();
				
				Intent intent = new Intent(TimeSet.this, TimeFormatSet.class);
				intent.putExtra("year", cur_date.get(Calendar.YEAR));
				intent.putExtra("month", cur_date.get(Calendar.MONTH) + 1);
				intent.putExtra("day", cur_date.get(Calendar.DATE));
				startActivity(intent);
			}
		});
		
		// submit button
		btnSubmit = findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submitting needs at least one checked lamp; the count only decides between the
				// alert and sending.
				int nCount = 0;
				for (int i = 0; i < GlobalInstance.lampinfo_array.size(); i++)
					if (GlobalInstance.lampinfo_array.get(i).checked)
						nCount++;

				if (nCount == 0)
					GlobalInstance.showAlert(TimeSet.this, "Light Control",
							"Select at least one lamp");
				else{
					// sendTimeInfo only starts a thread, so MainMenu opens at once without waiting
					// for the packets.
					sendTimeInfo();
					Intent intent = new Intent(TimeSet.this, MainMenu.class);
					startActivity(intent);
				}
			}
		});
		
		// check button
		loadLampInfo();
		// loadLampInfo fills the shared list before the rows are first drawn by refreshTable at
		// the end of onCreate.
		chkAllLayout = findViewById(R.id.chk_lamp);	
		chkAllLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Header toggle: every lamp takes the new chkAll value, then the rows are redrawn.
				// The image listener below does the same.
				chkAll = ! chkAll;
				
				for(int i = 0; i < GlobalInstance.lampinfo_array.size(); i++){
					GlobalInstance.lampinfo_array.get(i).checked = chkAll;
				}
				
				refreshTable();			
			}		
		});
		
		
		chkAllView = findViewById(R.id.imgview_check);
		chkAllView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chkAll = ! chkAll;				
				for(int i = 0; i < GlobalInstance.lampinfo_array.size(); i++){
					GlobalInstance.lampinfo_array.get(i).checked = chkAll;
				}				
				refreshTable();
			}
			
		});
		
		
		// table view
		chkViewArray = new ArrayList<ImageView>();
		chkLayoutArray = new ArrayList<LinearLayout>();
		
		scrollView = findViewById(R.id.scrollview);
		scrollView.setFillViewport(true);
		scrollView.setVerticalScrollBarEnabled(true);
		content_layout = findViewById(R.id.scroll_content);
				
		
		
		// search button
		btnSearch = findViewById(R.id.btn_searchID);
		btnSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchLamps();
			}
		});
		
		refreshTable();
	}
	
	/**
	 * Callers pass whole seconds. The plural "s" is added only above 1, so 1 gives "about 1
	 * second" and 0 gives "about 0 second".
	 */
	private void updateProgress(int nProgress){
		String szMsg = "Time Remaining : about " + nProgress + " second";
		if(nProgress > 1)
			szMsg += "s";
		
		progDlg.setMessage(szMsg);		
	}
	
	private void updateProgress(String szMsg){
		progDlg.setMessage(szMsg);
	}
	
	
	public void sendTimeInfo() {
		Thread thr = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// command 0x02 with the current date and time, last byte is a checksum
					byte[] sndData = new byte[8];
					sndData[0] = (byte) 0x02;
					// Only the last two digits of the year are sent, so the value fits one byte.
					// Every field here is at most 99, so each byte stays positive.
					sndData[1] = (byte) (Calendar.getInstance().get(Calendar.YEAR) % 100);
					sndData[2] = (byte) (Calendar.getInstance().get(Calendar.MONTH) + 1);
					sndData[3] = (byte) Calendar.getInstance().get(Calendar.DATE);
					sndData[4] = (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
					sndData[5] = (byte) Calendar.getInstance().get(Calendar.MINUTE);
					sndData[6] = (byte) Calendar.getInstance().get(Calendar.SECOND);
					// The checksum is the sum of bytes 0 to 6, keeping the low 8 bits; for
					// example, a sum of 285 gives 285 & 0xff = 29.
					int nCheckSum = 0;
					for(int i = 0; i < sndData.length - 1; i++)
						nCheckSum += sndData[i];					
					nCheckSum = nCheckSum & 0xff;
					sndData[7] = (byte)nCheckSum;					
					
					DatagramPacket snd_packet = new DatagramPacket(sndData,
							sndData.length, GlobalInstance.getBroadcastAddress(),
							50000);			
					
					// Holding lock_mutex keeps these repeated sends from interleaving with the
					// search thread's use of comm_sock. The packet goes out g_repeatTime times,
					// g_repeatInterval ms apart, with no pause before the first.
					synchronized (GlobalInstance.lock_mutex) {
						
						for (int index = 0; index < GlobalInstance.g_repeatTime; index++) {
							if (index > 0)
								Thread.sleep(GlobalInstance.g_repeatInterval);

							GlobalInstance.comm_sock.send(snd_packet);
						}				
					}
				} catch (SocketTimeoutException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}				
			}
		
		});
		
		thr.start();
	}
	
	/**
	 * Restores the date separator and format index from the "saved_data" file, reading at most 50
	 * bytes. Returns false if the file can't be opened, read or parsed, or lacks either key, and
	 * then leaves the globals unchanged.
	 */
	public boolean readDateFormat(){
		boolean bSuccess = true;
		
		JSONObject jsonObj = new JSONObject();
		byte[] readBuf = new byte[50];
		
		try{
			FileInputStream inputStream;
			
			inputStream = openFileInput("saved_data");			
			inputStream.read(readBuf);
			inputStream.close();
		
			if(readBuf == null || readBuf.length == 0){
				bSuccess = false;
			}else{
				String szBuffer = new String(readBuf);
				jsonObj = new JSONObject(szBuffer);
				
				String szSeparator = jsonObj.getString("separator");
				int nIndex = jsonObj.getInt("timeformat_index");
				
				if(szSeparator == null){
					GlobalInstance.g_Separator = "-";
					GlobalInstance.g_Index = 0;
				}else{
					GlobalInstance.g_Separator = szSeparator;
					GlobalInstance.g_Index = nIndex;
				}
			}

		}
		catch(Exception e){
			e.printStackTrace();
			bSuccess = false;
		}
										
		return bSuccess;
	}

	/**
	 * Writes the whole shared lamp list as JSON to the private "lampinfo" file, replacing its
	 * contents. Errors are only printed, so callers can't tell that a save failed.
	 */
	private void saveLampInfo(){
		try{		
			FileOutputStream outputStream;		
			outputStream = openFileOutput("lampinfo", Context.MODE_PRIVATE);
			JSONObject root = GlobalInstance.getLampInfo_JSON();			
			outputStream.write(root.toString().getBytes());
			outputStream.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Parses the "lampinfo" file into GlobalInstance through loadLampInfo_JSON. Returns false on
	 * any error, including a missing file.
	 */
	private boolean loadLampInfo(){
		boolean bSuc = true;
		
		try{
			FileInputStream inputStream;
			
			inputStream = openFileInput("lampinfo");
			// Reads the whole lamp file, however many lamps it holds.
			byte[] lampinfo = new byte[inputStream.available()];
			inputStream.read(lampinfo);
			inputStream.close();
			
			String szTemp = new String(lampinfo);
			
			JSONObject rootObj = new JSONObject(szTemp);
			GlobalInstance.loadLampInfo_JSON(rootObj);
			
		}catch(Exception ex){
			ex.printStackTrace();
			bSuc = false;
		}
		
		return bSuc;
	}
	
	private void searchLamps(){
		send_recvBroadcast();
	}
	
	/**
	 * Sends the 3-byte probe to the broadcast address 30 times, 100 ms apart, holding lock_mutex
	 * for the whole burst of about 2.9 seconds. Returns true only when every send completed.
	 */
	private boolean sendBroadcast(){
		boolean bSuc = false;
		try{
			int nSendCount = 30;			// 30 times
			int nSendInterval = 100;		// 100ms
						
			byte[] sndData = {(byte)0x01, (byte)0x55, (byte)0xaa};
			DatagramPacket snd_packet = new DatagramPacket(sndData, sndData.length, GlobalInstance.getBroadcastAddress(), 50000);
						
			
			synchronized (GlobalInstance.lock_mutex) {
			    
				for(int i = 0 ; i < nSendCount; i++){	
					if(i != 0) Thread.sleep(nSendInterval);
					GlobalInstance.comm_sock.send(snd_packet);				
				}
			}
			bSuc = true;
			
		}catch(SocketTimeoutException ex){
			ex.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();			
		}
		
		return bSuc;
	}

	
	/**
	 * Starts a search: empties the shared list, shows the progress dialog and hands probing and
	 * listening to a background thread. The thread measures its window from nCurTime, which is
	 * taken here on the UI thread.
	 */
	private void send_recvBroadcast(){
		
		// The old list is dropped before any reply arrives, so the table shows only lamps that
		// answer this search.
		GlobalInstance.lampinfo_array.clear();
		try
		{			
			waitDelay = 15000;
		
			progDlg.show();
			final long nCurTime = System.currentTimeMillis();
			
			
			
			Thread thr = new Thread(new Runnable(){

				@Override
				public void run() {
					
					// bSendBroadcast is cleared only in the UI runnable at the end. A search
					// started while it is still set skips the probe and just listens. A failed
					// probe ends the thread, showing the emptied list and hiding the dialog.
					if(bSendBroadcast == false) {						
						if (sendBroadcast() == false) {
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									refreshTable();
									progDlg.hide();
								}
							});
							return;
						}
						bSendBroadcast = true;
					}
					
					// collect replies until waitDelay has passed
					while( System.currentTimeMillis() - nCurTime <= waitDelay)
					{

						try{
							byte[] buf = new byte[50];				
							DatagramPacket rcv_packet = new DatagramPacket(buf, buf.length);
							
							// Each pass posts the remaining whole seconds to the dialog; with 3400
							// ms elapsed, (15000 - 3400) / 1000 gives 11.
							Runnable msgRunnable = new Runnable(){
								@Override
								public void run() {
									updateProgress((int)(waitDelay - System.currentTimeMillis() + nCurTime) / 1000);
								}
							};
							runOnUiThread(msgRunnable);
								
							synchronized (GlobalInstance.lock_mutex) {
								GlobalInstance.comm_sock.receive(rcv_packet);
							}
							
							// A reply starts with byte 1 and carries a 10-byte id in bytes 1 to
							// 10; the sender's address is kept as the lamp's ip.
							if(buf[0] == 1)
							{
								LampInfo lamp = new LampInfo();
																				
								InetAddress ipaddr = rcv_packet.getAddress();
								lamp.ip = ipaddr.getAddress();
								
								byte[] id = new byte[10];
								for(int i = 0; i < id.length; i++)
									id[i] = buf[i + 1];
								
								boolean bValid = true;								
								// Any id byte with the high bit set is negative as a Java byte and
								// drops the whole reply; every other byte is appended as one
								// character.
								for(int i = 0; i < id.length; i++){
									if(id[i] < 0){
										bValid = false;
										break;
									}
									String sz = Character.toString((char)id[i]);
									lamp.id += sz;
								}
								
								if(bValid){
									// The name is numbered from the current list size, so the
									// third lamp kept is "Light3".
									lamp.name = "Light" + (GlobalInstance.lampinfo_array.size() + 1);
									lamp.time = "Current Time";
									lamp.checked = true;
									
									// A reply that matches an existing entry on all four ip bytes
									// and on the id is not added again.
									for(int i = 0; i < GlobalInstance.lampinfo_array.size(); i++){												
										LampInfo lampItem = GlobalInstance.lampinfo_array.get(i);
										boolean bSameIP = true;
										for(int j = 0; j < 4; j++){
											if(lampItem.ip[j] != lamp.ip[j]){
												bSameIP = false;
												break;
											}
										}
										if(bSameIP && lampItem.id.equals(lamp.id)){
											bValid = false;
											break;
										}
									}
									
									// add to the list
									if(bValid)
										GlobalInstance.lampinfo_array.add(lamp);
								}												
							}							
						}catch(SocketTimeoutException ex){
							ex.printStackTrace();
						}catch(Exception ex){
							ex.printStackTrace();
						}					
					}
					
					// After the window closes, the UI thread saves and redraws the found list,
					// hides the dialog and clears bSendBroadcast, so the next search probes again.
					Runnable runnable = new Runnable(){
						@Override
						public void run() {						
							saveLampInfo();
							refreshTable();
							progDlg.setMessage("");
							progDlg.hide();
							bSendBroadcast = false;
						}
					};
					runOnUiThread(runnable);
				}				
			});
			
			thr.start();			
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Rebuilds every row from GlobalInstance.lampinfo_array: a check cell, an editable name and a
	 * reset label, in width weights 20:30:50, each rowHeight tall. Views are recreated on each
	 * call, so listeners find their lamp through index or view position fixed at build time.
	 */
	protected void refreshTable(){
		
		content_layout.removeAllViews();
		chkViewArray.clear();
		chkLayoutArray.clear();
		
		for (int i = 0; i < GlobalInstance.lampinfo_array.size(); i++) {
			LinearLayout _layout = new LinearLayout(content_layout.getContext());
			_layout.setOrientation(LinearLayout.HORIZONTAL);
			_layout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, rowHeight, 0));

			LinearLayout chkLayout = new LinearLayout(_layout.getContext());
			chkLayout
					.setLayoutParams(new LinearLayout.LayoutParams(0,
							FrameLayout.LayoutParams.MATCH_PARENT, 20));
			
			chkLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Finds the clicked cell by identity in chkLayoutArray and toggles that lamp,
					// then checks whether all lamps now share one state.
					int i;
					for(i = 0; i < GlobalInstance.lampinfo_array.size(); i++){
						if(v == chkLayoutArray.get(i)){							
							GlobalInstance.lampinfo_array.get(i).checked = ! GlobalInstance.lampinfo_array.get(i).checked;
							break;
						}
					}
						

					// nState takes the first lamp's state, 1 for checked and 0 for unchecked. It
					// drops to -1 at the first lamp that differs, and stays -1 for an empty list.
					int nState = -1;
					for(i = 0; i < GlobalInstance.lampinfo_array.size(); i++){
						if(nState == -1){
							if(GlobalInstance.lampinfo_array.get(i).checked)
								nState = 1;		// checked all
							else
								nState = 0;
						}
						
						if(GlobalInstance.lampinfo_array.get(i).checked && nState == 0 ||
								GlobalInstance.lampinfo_array.get(i).checked == false && nState == 1){
							nState = -1;
							break;
						}
					}
					
					// Select-all shows as checked only when every lamp is checked; a mixed list
					// sets it false.
					chkAll = nState == 1;
					
					
					refreshTable();				
				}
			});
					
			chkLayout.setGravity(Gravity.CENTER);

			ImageView chkImgView = new ImageView(chkLayout.getContext());
			LinearLayout.LayoutParams chklayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			chklayoutParams.gravity = Gravity.CENTER;
			chkImgView.setLayoutParams(chklayoutParams);

			if(GlobalInstance.lampinfo_array.get(i).checked)
					chkImgView.setImageResource(R.drawable.button_check);
			else
				chkImgView.setImageResource(R.drawable.button_uncheck);
				
			chkImgView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int i;
					for(i = 0; i < GlobalInstance.lampinfo_array.size(); i++){
						if(v == chkViewArray.get(i)){							
							GlobalInstance.lampinfo_array.get(i).checked = ! GlobalInstance.lampinfo_array.get(i).checked;
							break;
						}
					}
						

					int nState = -1;
					for(i = 0; i < GlobalInstance.lampinfo_array.size(); i++){
						if(nState == -1){
							if(GlobalInstance.lampinfo_array.get(i).checked)
								nState = 1;		// checked all
							else
								nState = 0;
						}
						
						if(GlobalInstance.lampinfo_array.get(i).checked && nState == 0 ||
								GlobalInstance.lampinfo_array.get(i).checked == false && nState == 1){
							nState = -1;
							break;
						}
					}
					

					// Here a mixed list leaves chkAll as it was; only a uniform list sets it.
					if(nState == 1) chkAll = true;
					else if(nState == 0) chkAll = false;					
					
					refreshTable();
				}
			});							
			
			chkLayout.addView(chkImgView);

			LinearLayout nameLayout = new LinearLayout(_layout.getContext());
			nameLayout
					.setLayoutParams(new LinearLayout.LayoutParams(0,
							FrameLayout.LayoutParams.MATCH_PARENT, 30));
			nameLayout.setGravity(Gravity.CENTER);
			
			EditText nameView = new EditText(nameLayout.getContext());
			nameView.setBackgroundDrawable(null);
			LinearLayout.LayoutParams namelayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// The tag holds the row index as text, read back when editing ends.
			nameView.setTag("" + i);
			nameView.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			nameView.setImeOptions(EditorInfo.IME_ACTION_DONE);
			nameView.setOnEditorActionListener(new OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Done or an unspecified action stores the text as the lamp's name and
					// rewrites the lamp file. Returning false leaves the action unconsumed.
					if(actionId == EditorInfo.IME_ACTION_DONE ||
							actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
					{
						String szTag = (String)v.getTag();
						int nTag = Integer.parseInt(szTag);
						
						GlobalInstance.lampinfo_array.get(nTag).name = v.getText().toString();
						saveLampInfo();
					}

					return false;
				}
			});				
			nameView.setLayoutParams(namelayoutParams);
			nameView.setTextColor(Color.WHITE);
			nameView.setGravity(Gravity.CENTER);
			nameView.setTextSize(18);
			nameView.setText(GlobalInstance.lampinfo_array.get(i).name);
			nameLayout.addView(nameView);
		
			LinearLayout resetLayout = new LinearLayout(_layout.getContext());
			resetLayout
					.setLayoutParams(new LinearLayout.LayoutParams(0,
							FrameLayout.LayoutParams.MATCH_PARENT, 50));
			resetLayout.setGravity(Gravity.CENTER);
			TextView resetView = new TextView(resetLayout.getContext());
			resetView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams resetlayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			resetView.setLayoutParams(resetlayoutParams);
			resetView.setTextColor(Color.WHITE);
			resetView.setTextSize(18);
			resetView.setText("reset");
			
			// The reset label also stores its row index; the click handler captures that lamp
			// before the dialog calls sendReset.
			resetView.setTag("" + i);
			resetView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String szIndex = (String)v.getTag();
					int nIndex = Integer.parseInt(szIndex);
					
					final LampInfo lampinfo;
					lampinfo = GlobalInstance.lampinfo_array.get(nIndex);
										
					AlertDialog.Builder builder = new AlertDialog.Builder(TimeSet.this);
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage("Reset the Light(" + lampinfo.name + ")?");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendReset(lampinfo);							
						}
					});
					builder.setNegativeButton("Cancel", null);
					builder.show();										
				}
			});			
			resetLayout.addView(resetView);

			_layout.addView(chkLayout);
			_layout.addView(nameLayout);
			_layout.addView(resetLayout);
			content_layout.addView(_layout);
			chkViewArray.add(chkImgView);
			chkLayoutArray.add(chkLayout);
			
			// The header image is set from chkAll as each row is built.
			if(chkAll)
				chkAllView.setImageResource(R.drawable.button_check);
			else
				chkAllView.setImageResource(R.drawable.button_uncheck);
		}
		
		// Focus moves to the search button after each rebuild, so no newly created name field
		// holds it.
		btnSearch.setFocusable(true);
		btnSearch.setFocusableInTouchMode(true);
		btnSearch.requestFocus();
	}
	
	/**
	 * Sends the 3-byte reset command straight to one lamp from a new unicast socket, using the
	 * lamp's first four ip bytes and its stored port, g_repeatTime times and g_repeatInterval ms
	 * apart. It uses its own socket rather than comm_sock, so it takes no lock, and the finally
	 * block closes the socket even if a send fails.
	 */
	private void sendReset(final LampInfo lampinfo){
		Thread thr = new Thread(new Runnable(){
			
			@Override
			public void run() {
				DatagramSocket socket_data = null;
				try{
					
					socket_data = new DatagramSocket();
										
					byte[] sndData = {(byte)0x09, (byte)0x00, (byte)0x5A};					// Reset 
					
					byte[] ip_addr = new byte[] {lampinfo.ip[0], lampinfo.ip[1], lampinfo.ip[2], lampinfo.ip[3]};
					InetAddress addr = InetAddress.getByAddress(ip_addr);			
					
					socket_data.setBroadcast(false);
					DatagramPacket packet_data = new DatagramPacket(sndData, sndData.length,
							addr, lampinfo.port);
					for(int index = 0; index < GlobalInstance.g_repeatTime; index ++){
						if(index > 0) Thread.sleep(GlobalInstance.g_repeatInterval);
						socket_data.send(packet_data);
					}
					
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					if(socket_data != null) socket_data.close();
				}
				
			}
		});

		thr.start();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

}
