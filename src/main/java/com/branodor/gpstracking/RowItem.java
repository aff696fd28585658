/*
 * Holds one report's list-row fields as plain strings, with a getter and setter for each;
 * ReportListAdapter creates one per parsed record and hands the list to CustomBaseAdapter.
 */
package com.branodor.gpstracking;

public class RowItem {
    private String lrepid;
    private String ldesc;
    private String lrepdate;
    private String laddress;
    private String images;
    private String lstatus;
 
    /**
     * Arguments come image first, then id, date, address, status and details, which is the order
     * in which ReportListAdapter passes its parsed arrays.
     */
    public RowItem(String images, String lrepid, String lrepdate, String laddress, String lstatus, String ldesc) {
        this.images = images;
        this.lrepid = lrepid;
        this.lrepdate = lrepdate;
        this.lstatus = lstatus;
        this.laddress = laddress;
        this.ldesc = ldesc;
    }
    public String getImages() {
        return images;
    }
    public void setImages(String images) {
        this.images = images;
    }
    public String getDesc() {
        return ldesc;
    }
    public void setDesc(String desc) {
        this.ldesc = desc;
    }
    public String getid() {
        return lrepid;
    }
    public void setid(String id) {
        this.lrepid = id;
    }
    public String getdate() {
        return lrepdate;
    }
    public void setdate(String date) {
        this.lrepdate = date;
    }
    public String getstatus() {
        return lstatus;
    }
    public void setstatus(String stat) {
        this.lstatus = stat;
    }
    public String getadd() {
        return laddress;
    }
    public void setadd(String add) {
        this.laddress = add;
    }
    @Override
    public String toString() {
        // Builds a multi-line summary: id and status on the first line, then date, details and
        // address each on a line of its own.
        return "ID: " + lrepid + "Status: " + lstatus + "\nDate: " + lrepdate +"\n" + ldesc + "\n" + laddress + "\n";
    }

	
}
