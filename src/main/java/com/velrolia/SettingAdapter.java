/*
 * Builds a flat row list for a settings list view: a header row for each of three groups, then
 * that group's {label, value} pairs, with the value slot holding "Separated" on headers and null
 * on rows that show no value. getView styles each row from that second slot and reuses row views
 * through a tag holder. Callers turn a row position and an option index into text with getSubText,
 * then swap that row's pair with changeState; reset rebuilds the default rows.
 */
package com.velrolia;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

public class SettingAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	
	private final String[] US360Setting = {"Camera", "Separated"};
	private final String[][] US360SettingStrings = {
			{"Photo Mode", "None"},
			{"Time-lapse Mode", "None"},
			{"Light Frequency", "60 Hz (NTSC)"}
	};
	/**
	 * Option lists are indexed by the num argument of getSubText, and each one belongs to one
	 * fixed row position there.
	 */
	public final String[] PhotoModeSelect = {"None", "Burst - 3 Shots", "Burst - 5 Shots", "Burst - 10 Shots", "Selfie - 2 Sec", "Selfie - 10 Sec"};
	public final String[] TimeLapseModeSelect = {"None", "0.1 Sec", "1 Sec", "2 Sec", "5 Sec", "10 Sec", "30 Sec", "60 Sec"};
	public final String[] LightFreqSelect = {"50 Hz (PAL)", "60 Hz (NTSC)"};
	
	private final String[] PhoneSetting = { "System", "Separated"};
	private final String[][] PhoneSettingStrings = {
			{"Format SD Card", null},
			{"Sleep", "2 Min"},
			{"Restore Default Settings", null},
			{"About", null}
	};
	public final String[] SleepSelect = {"1 Min", "2 Min", "3 Min", "5 Min", "Never"};
	
	private final String[] OthersSetting = { "Advanced", "Separated"};
	private final String[][] OthersSettingStrings = {
			{"Power Saving", "On"},
			{"Wi-Fi Channel", "6"},
			{"SSID/Password", null},
			{"Fan Control", "Auto"},
			{"Live Stream Codec", "MJPEG"},
			{"Color Control", "Auto"},
			{"Ethernet Settings", null},
			{"Connect To", "P2P"}
			
	};
	public final String[] BatteryModeSelect = {"On", "Off"};
	public final String[] WiFiChannelSelect = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
	public final String[] FanCtrlSelect = {"Off", "On", "Auto"};
	public final String[] LiveStreamingSelect = {"MJPEG", "H264"};
	public final String[] ColorCtrlSelect = {"Off", "On", "Auto"};
    public final String[] ConnectToSelect = {"P2P", "MANUAL"};

	/**
	 * Rows run from position 0 to 17, with headers at 0, 4 and 9, so the cases in getSubText and
	 * the header-position getters depend on the group arrays keeping their lengths.
	 */
	private Vector<String[]> Settings = new Vector<String[]>();
	
	/**
	 * Holder kept in each row view's tag, so a recycled view skips findViewById.
	 */
	class simpleAd{ 
		TextView mainText;	
		TextView subText;
	}
	
	public SettingAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		
		int len;
		
		// changeState replaces Vector entries and never edits these arrays, so reset can rebuild
		// the defaults from the same arrays.
		Settings.add(US360Setting);
		len = US360SettingStrings.length;
		for (int i = 0; i < len; i++) 
		{
			Settings.add(US360SettingStrings[i]);
		}
		
		Settings.add(PhoneSetting);
		len = PhoneSettingStrings.length;
		for (int i = 0; i < len; i++) 
		{
			Settings.add(PhoneSettingStrings[i]);
		}
		
		Settings.add(OthersSetting);
		len = OthersSettingStrings.length;
		for (int i = 0; i < len; i++) 
		{
			Settings.add(OthersSettingStrings[i]);
		}
	}
	
	@Override
	public int getCount() {
		return Settings.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		simpleAd ad;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.simplead, null);
			ad = new simpleAd();
			ad.mainText = (TextView) convertView.findViewById(R.id.txt_main);
			ad.subText = (TextView) convertView.findViewById(R.id.txt_sub);
			convertView.setTag(ad);
		}
		else 
		{
			ad = (simpleAd) convertView.getTag();
		}

		// A header shows only its title, green on gray, and GONE drops the sub text from the
		// layout.
		if (Settings.elementAt(position)[1] == "Separated")
		{	
			ad.mainText.setTextColor(Color.rgb(136, 193, 34));
			ad.subText.setVisibility(View.GONE);
			convertView.setBackgroundColor(Color.GRAY);
		}
		else if (Settings.elementAt(position)[1] == null)
		{
			// INVISIBLE keeps the sub text's space, so valueless titles line up with rows that
			// show a value.
			ad.mainText.setTextColor(Color.BLACK);
			ad.subText.setVisibility(View.INVISIBLE);
			convertView.setBackgroundColor(Color.WHITE);
		}
		else
		{
			ad.mainText.setTextColor(Color.BLACK);
			ad.subText.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(Color.WHITE);
		}

		// Text is set on every call, so a recycled view never keeps the previous row's strings.
		ad.mainText.setText(Settings.elementAt(position)[0]);
		ad.subText.setText(Settings.elementAt(position)[1]);
		return convertView;
	}
	
	public int getUS360SepartedPosition()
	{
		return 0;
	}
	
	public int getPhoneSepartedPosition()
	{
		// The phone header follows the 3 camera rows and the first header: 3 + 1 = 4.
		return US360SettingStrings.length + 1;
	}
	
	public int getOthersSepartedPosition()
	{
		// 3 + 1 + 1 + 4 = 9, after both earlier groups and their headers.
		return US360SettingStrings.length + 1 + 1 + PhoneSettingStrings.length;
	}
	
	public void reset()
	{
		Settings.clear();
		
		int len;
		
		Settings.add(US360Setting);
		len = US360SettingStrings.length;
		for (int i = 0; i < len; i++) 
		{
			Settings.add(US360SettingStrings[i]);
		}
		
		Settings.add(PhoneSetting);
		len = PhoneSettingStrings.length;
		for (int i = 0; i < len; i++) 
		{
			Settings.add(PhoneSettingStrings[i]);
		}
		
		Settings.add(OthersSetting);
		len = OthersSettingStrings.length;
		for (int i = 0; i < len; i++) 
		{
			Settings.add(OthersSettingStrings[i]);
		}
		
		notifyDataSetChanged();
	}
	
	public String getMainText (int pos)
	{
		return Settings.elementAt(pos)[0];
	}
	
	/**
	 * Positions with no option list, such as a header or 5, fall through to null. A bad num is
	 * caught and returned as text: getSubText(3, 2) gives "Error(3,2)" because LightFreqSelect has
	 * two entries.
	 */
	public String getSubText(int pos, int num)
	{
		try {
			switch (pos)
			{
			case 1:
				return PhotoModeSelect[num];
			case 2:
				return TimeLapseModeSelect[num];
			case 3:
				return LightFreqSelect[num];
			case 6:
				return SleepSelect[num];
			case 10:
				return BatteryModeSelect[num];
			case 11:
				return WiFiChannelSelect[num];
			case 13:
				return FanCtrlSelect[num];
			case 14:
				return LiveStreamingSelect[num];
			case 15:
				return ColorCtrlSelect[num];
			case 17:
				return ConnectToSelect[num];
			}
		}
		catch (Exception e)
		{
			return "Error(" + String.valueOf(pos) + "," + String.valueOf(num) + ")";
		}
		
		return null;
	}
	
	/**
	 * Remove, then add at the same index, so no other row moves; a pos outside 0 to 17 throws from
	 * Vector.remove. A null sub text makes getView draw the row without a value.
	 */
	public void changeState(int pos, String mainTextStr, String subTextStr)
	{
		String[] str = {mainTextStr, subTextStr};
		Settings.remove(pos);
		Settings.add(pos, str);
		notifyDataSetChanged();
	}
}
