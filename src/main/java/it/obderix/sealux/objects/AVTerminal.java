/*
 * Holds the state of one audio/video terminal as mostly string attributes written by setters and
 * read back with defaults for missing values. Changing the now-playing flag posts a footer refresh
 * event, and isNowPlayingVisible combines that flag with media type and status. A disconnection
 * counter, an in-list flag and an acknowledgement flag together decide, through
 * canNotifyAVDisconnected, whether a disconnect should be reported. incrAvDisconnection,
 * setAckedAVDisconnected and resetConnError are the calls that move that state.
 */
package it.obderix.sealux.objects;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.refresher.FooterPanelUpdateEvent;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AVTerminal extends YasObject {

	/**TERMINAL STATUS**/
	public static final String STATUS_PAUSED = "paused";
	public static final String STATUS_STOPPED = "stopped";
	public static final String STATUS_PLAY = "playing";
	public static final String STATUS_UNKNOWN = "unknown";
	
    private static Logger Log = LoggerFactory.getLogger(AVTerminal.class.getSimpleName());
    
	static private void DEBUG(String line){
	    Log.debug(line);
    }

    static private void ERROR(String line){
	    Log.error(line);
    }

	static private void ERROR(String l1,Throwable e){
	    Log.error(l1,e);
    }
    
	private String uiLocale;
	private String mediaLocale;
	private String currentmenu;
	private String media_type; 
	private String resumept; 
	private String plid; 
	private String queue;
	private String ipaddress;
	private String prio;
	private String item_url;
	private String currtime;
	private String input;
	private String screen;
	private String power;
	private String screensaver;
	private String mountedmedia;
	private String popup;
	private String background;
	private String loggeduser;
	private String ringbell;
	private String getplaying;
	/**
	 * Starts equal to STATUS_UNKNOWN, so getStatus returns that text before any status arrives.
	 */
	private String status = "unknown";
	private String audiorepeat;
	private String videorepeat;
	private String audioshuffle;
	private String playingID;
	/**
	 * Disconnect notifications are only possible while this is true.
	 */
	private boolean isInList= false;
	private int resumeTime;
	private boolean ackedAVDisconnected;
	/**
	 * Counts disconnection reports since the last reset, capped at 100.
	 */
	private int mConnError=0;	

	
	public AVTerminal() {}

	public AVTerminal(Area area, int tid, String alias) {
		super(area, tid, alias);
	}

	/**
	 * Java escape sequences are turned into real characters, so a literal backslash followed by n
	 * is stored as a newline.
	 */
	public void setCurrtime(String currtime) {
		this.currtime = StringEscapeUtils.unescapeJava(currtime);
	}

	public String getMedia_type() {
		return valueOrEmpty(media_type);
	}

	public void setMedia_type(String media_type) {
		this.media_type = media_type;
	}

	public void setPrio(String prio) {
		this.prio = prio;
	}	


	public void setItem_url(String item_url) {
		this.item_url = item_url;
	}

	/**
	 * resumeTime is cleared first so that any value not of the form "time=<integer>" leaves 0. For
	 * example, "time=125" gives 125, while "time=abc" throws NumberFormatException, which is
	 * caught and leaves 0. A null argument throws on startsWith, which is also caught, leaving
	 * resumept null and resumeTime 0.
	 */
	public void setResumept(String resumept) 
	{
		this.resumept = resumept;
		this.resumeTime = 0;
		try{
			if (resumept.startsWith("time=")){
				this.resumeTime = Integer.parseInt(resumept.substring(5, resumept.length()));
			}
		}catch(Throwable a){}
	}	

	public int getAvTid() {
		return super.getOid();
	}

	public int getResumeTime() {
		return resumeTime;
	}

	public void setPlid(String plid) {
		this.plid = plid;
	}	

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public void setCurrentmenu(String menu) {
		this.currentmenu = menu;
	}

	public String getIpaddress() {
		return valueOrEmpty(this.ipaddress);
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	/**
	 * Only null maps to "off" here, so an empty string is returned as is, unlike getPower, which
	 * also treats empty as off.
	 */
	public String getScreen() {
		return screen == null ? "off" : screen;
	}

	public String getPower() {
		return TextUtils.isEmpty(power) ? "off" : power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public void setScreensaver(String screensaver) {
		this.screensaver = screensaver;
	}

	public void setMountedmedia(String mountedmedia) {
		this.mountedmedia = mountedmedia;
	}

	public void setPopup(String popup) {
		this.popup = popup;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getLoggeduser() {
		return valueOrEmpty(loggeduser);
	}

	public void setLoggeduser(String loggeduser) {
		this.loggeduser = loggeduser;
	}	

	public void setRingbell(String ringbell) {
		this.ringbell = ringbell;
	}

	public String getGetplaying() {
		return valueOrEmpty(getplaying);
	}

	public void setGetplaying(String getplaying) {
		// The comparison uses the getter, which maps null to "", so going from null to "" posts no
		// event. The event is posted before the field is assigned, so a subscriber run during
		// post() still reads the old value.
		if(!TextUtils.equals(this.getGetplaying(), getplaying)) {
			EventBus.getDefault().post(new FooterPanelUpdateEvent());
		}
		
		this.getplaying = getplaying;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAudiorepeat(String audiorepeat) {
		this.audiorepeat = audiorepeat;
	}
	
	public void setAudioshuffle(String audioshuffle) {
		this.audioshuffle = audioshuffle;
	}	

	public void setVideorepeat(String videorepeat) {
		this.videorepeat = videorepeat;
	}

	public String getAudiorepeat() {
		return audiorepeat == null ? "" : audiorepeat;
	}

	public String getVideorepeat() {
		return videorepeat;
	}

	public String getAudioshuffle() {
		return audioshuffle == null ? "" :audioshuffle;
	}

	public void setPlayingID(String playingID) {
		this.playingID = playingID;
	}

	public String getPlayingID() {
		return playingID;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Reads the raw fields, so any null gives false. The flag must be exactly "True"
	 * (case-sensitive), the media type one of audio, video or show, and the status paused or
	 * playing.
	 */
	public boolean isNowPlayingVisible(){
		if (this.getplaying == null || this.media_type == null || this.status == null)
			return false;
		else if (!this.getplaying.equals("True"))
			return false;
		else if (this.media_type.equals("audio") || this.media_type.equals("video") || this.media_type.equals("show"))
			return status.equals(STATUS_PAUSED) || status.equals(STATUS_PLAY);
		else 
			return false;
	}


	public void setMediaLocale(String mediaLocale) {
		this.mediaLocale = mediaLocale;
	}

	public void setUiLocale(String uiLocale) {
		this.uiLocale = uiLocale;
	}

	public String getMediaLocale() {
		return mediaLocale;
	}

	public String getUiLocale() {
		return uiLocale;
	}

	public String getCurrtime() {
		return currtime;
	}

	public String getResumept() {
		return resumept;
	}

	public void setInList(boolean isInList) {
		this.isInList = isInList;		
	}

	public boolean isInList() {
		return isInList;
	}
	
	/**
	 * Returns true when the terminal has no usable ip address.
	 */
	public boolean noIpAddress(){		
		// The null test must come first to avoid a NullPointerException; text starting with
		// "null", such as "null", also counts as no address.
		return ipaddress == null || ipaddress.isEmpty() || ipaddress.startsWith("null");
	}
	
	public void setAckedAVDisconnected(boolean ackedAVDisconnected){
		 this.ackedAVDisconnected=ackedAVDisconnected;
	 }
	 
	 /**
	  * The cap keeps repeated calls from growing the counter without bound.
	  */
	 public void incrAvDisconnection(){
		mConnError++;
		
		if (mConnError>100) mConnError=100;
		if (ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("  incrAvDisconnection mConnError:" + mConnError);	 
	 }	 
	 

	 
	 /**
	  * Returns true only when the terminal is in the list, counts as disconnected and has not been
	  * acknowledged. Disconnected means no usable address or more than one error since the last
	  * reset. For example, one incrAvDisconnection call gives false, and a second gives true. Once
	  * setAckedAVDisconnected(true) is called, the result stays false until resetConnError.
	  */
	 public boolean canNotifyAVDisconnected(){
		 if (ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Start   canNotifyAVDisconnected()");
		 boolean b=false;
		 
		 if(!isInList) return false;
		 boolean disconnected;
		 if (noIpAddress()) disconnected=true;
		 else if (mConnError>1) disconnected=true;
		 else disconnected=false;
		 if (ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("   mConnErr:" + mConnError);	 
		 if (disconnected && !ackedAVDisconnected)	b=true;		
		 if (ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("End   canNotifyAVDisconnected(" + b + ")");
		 return b;
	 }
	 
	 /**
	  * Clearing the acknowledgement as well lets a later disconnect be notified again.
	  */
	 public void resetConnError(){
		 if (ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("  resetConError mConnErr:0");
		 mConnError=0;
		 ackedAVDisconnected=false;
	 }
	
	private String valueOrEmpty(String source) {
		return source == null ? "" : source;
	}

}
