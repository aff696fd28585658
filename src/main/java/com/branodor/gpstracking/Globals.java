/*
 * Process-wide singleton holding preference keys, the web service address and session state that
 * screens pass to each other: the fetched report and location arrays, the row count, the
 * registration ID, the reporter and the map position and address. Screens set values before
 * starting the next screen, which reads them back through the getters.
 */
package com.branodor.gpstracking;

public class Globals {
	
	public static final String TAG = "ADUAN MOBILE @ PBT LITE";
	public static final String PREFS_PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_REG_USER = "reg_user";
	public static final String PROPERTY_REG_EMAIL = "reg_email";
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID"; // Place here your Google project id	

	public static final String PREFS_NAME = "ADUAN MOBILE @ PBT LITE";

	/**
	 * Resolved once at class load: the ws.url system property if set, otherwise the built-in
	 * default address.
	 */
	public static final String WS_URL = System.getProperty("ws.url", "http://reports.example:8080/ReportSys/Service.asmx?WSDL");

    /**
     * The cast makes the product long: 60*60*24*28 = 2,419,200 seconds, which is 28 days.
     */
    public static final long GCM_TIME_TO_LIVE = (long) 60 * 60 * 24 * 28;
    
    // FOR SESSION
    private int newreptype;
    /**
     * Start as empty arrays so getters return non-null before any fetch.
     */
    private String[] RepListData = new String[0];
    private String[] RepLoctData = new String[0];
    private String RegId;
    private String RepData;
    private String mapltd;
    private String maplgt;
    private String mapadd;
    private int datarow;
    private String reporter;
    
    public void setDataRow(int d) {
    	this.datarow = d;
	}
	public int getDataRow() {
		return this.datarow;
	}
	
    public void setNewRepType(int r) {
    	this.newreptype = r;
	}
	public int getNewRepType() {
		return this.newreptype;
	}
    
    /**
     * The array reference is stored as given, not copied.
     */
    public void setRptData(String[] dlist) {
        this.RepListData = dlist;
    }
    public String[] getRptData() {
        return this.RepListData;
    }
    
    public void setRptLoct(String[] glist) {
        this.RepLoctData = glist;
    }
    public String[] getRptLoct() {
        return this.RepLoctData;
    }
    
    public void setRpt(String rlist) {
        this.RepData = rlist;
    }
    public String getRpt() {
        return this.RepData;
    }
    
    public void setRegId(String id) {
        this.RegId = id;
    }
    public String getRegId() {
        return this.RegId;
    }
    
    public void setMapLtd(String l) {
        this.mapltd = l;
    }
    public String getMapLtd() {
        return this.mapltd;
    }
    
    public void setMapLgt(String g) {
        this.maplgt = g;
    }
    public String getMapLgt() {
        return this.maplgt;
    }
    
    public void setMapAdd(String a) {
        this.mapadd = a;
    }
    public String getMapAdd() {
        return this.mapadd;
    }
    
    public void setReporter(String r) {
        this.reporter = r;
    }
    public String getReporter() {
        return this.reporter;
    }
    
    /**
     * Private so instances come only from getInstance.
     */
    private Globals(){}

    private static Globals instance;

    /**
     * Synchronized lazy creation, so a first call from the UI thread and one from a background
     * task cannot create two instances.
     */
    public static synchronized Globals getInstance(){
        if(instance ==null){
            instance=new Globals();
        }
        return instance;
    }
    
}
