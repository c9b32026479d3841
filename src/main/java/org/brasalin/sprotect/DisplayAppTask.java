/*
 * Loads a filtered, sorted list of installed applications into the ListView lsvApp without
 * blocking the UI. The constructor binds otherAdapter to the list, and doInBackground walks
 * Preferences.getApplicationList() and adds matches to the off-screen appAdapter. refreshList
 * copies appAdapter's list into otherAdapter on the UI thread, both partway through the scan and
 * once more in onPostExecute after a final sort. A non-cancelable progress dialog stays up from
 * onPreExecute until onPostExecute. The remaining helpers define a character ranking that places
 * unaccented letters ahead of unlisted characters and is used when sorting by package name.
 */
package org.brasalin.sprotect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ListView;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class DisplayAppTask   extends AsyncTask {
	Activity activity;
	 /**
	  * isMalware takes precedence over isThirdParty, and setting either one makes order
	  * irrelevant.
	  */
	 boolean isThirdParty, isMalware;
	 /**
	  * index counts the apps examined and feeds the progress percentage.
	  */
	 int order, index;
	 ProgressDialog asyncDialog;
	 
	 ListView lsvApp;
	 ApplicationAdapter appAdapter;
	 ApplicationAdapter otherAdapter;
	 
	 public DisplayAppTask(Activity activity,int order, boolean isThirdParty, boolean isMalware) {
		 
		 this.activity = activity;
		 this.order = order;
		 this.isThirdParty = isThirdParty;
		 this.isMalware = isMalware;
		 this.index = 0;
		 // App list
		 asyncDialog = new ProgressDialog(activity);
		 lsvApp = activity.findViewById(R.id.lsvApp);
		 // Both adapters start from the same sort flag, but only otherAdapter is attached, so
		 // appAdapter can fill in the background while the list keeps showing otherAdapter's
		 // contents.
		 appAdapter = new ApplicationAdapter(activity,R.layout.list_app_row,Preferences.checkRiskSort());
		 otherAdapter = new ApplicationAdapter(activity,R.layout.list_app_row,Preferences.checkRiskSort());
		 lsvApp.setAdapter(otherAdapter);
	 }
	 
	@Override
    protected void onPreExecute() {
		
		asyncDialog.setMessage(activity.getString(R.string.loading));
		asyncDialog.setCancelable(false);
		asyncDialog.show();

        super.onPreExecute();        
    }


    /**
     * Match count at which the visible list is refreshed; publishProgress starts once count
     * exceeds 1.5 times this value, that is 15.
     */
    int thresUpdate  = 10;
    @Override
    protected Void doInBackground(Object... params) {
    	index = 0;
    	// With no list the task ends at once, and onPostExecute still refreshes with whatever
    	// appAdapter holds.
    	if ( Preferences.getApplicationList() == null)
    		return null;
    	
    	int count = 0;
       
    		for (AppInfo ai: Preferences.getApplicationList())
    		{
    			if (isMalware)
            	{
            		if ( ai.isMalware())
            		{
            			appAdapter.AddAppInfo(ai);
            		}
            	}    
            	else if(isThirdParty)
            	{
            		if ( ai.isThirdPartyApp())
            		{
            			appAdapter.AddAppInfo(ai);
            		}
            	}
            	else
            	{            		
            		// Disabled order 0 is matched exactly, whatever the show-system setting.
            		if ( order == Constants.APPLICATION_DISABLE_ORDER){
            			if ( ai.order == order)
            			{
            				appAdapter.AddAppInfo(ai);
            				count++;
            			}
            					
            		}
            		else{
            			if ( Preferences.checkShowSys()) // Scan ALL app
            			{
            				// A positive order keeps only apps at that exact level; any other
            				// value adds every app, so a negative order with system apps hidden
            				// lists all non-system apps.
            				if ( order > Constants.APPLICATION_DISABLE_ORDER)
            				{
            					if ( ai.order == order)
	            				{
	            					appAdapter.AddAppInfo(ai);
	            					count++;
	            				}
            				}
            				else
            				{
            					appAdapter.AddAppInfo(ai);
      	      					count++;
            				}
            			}
            			else
            			{
            				// With system apps hidden, system packages are skipped before the same
            				// order rule applies.
            				if ( !ai.isSystemPackage())
                			{
                				if ( order > Constants.APPLICATION_DISABLE_ORDER)
                				{
	                				if ( ai.order == order)
	                				{
	                					appAdapter.AddAppInfo(ai);
	                					count++;
	                				}
                				}
                				else
                				{
                					appAdapter.AddAppInfo(ai);
      	      					count++;
                				}
                			}
            			}            			
            		}
            	}
    			index++;
            	// count grows only in the order branches, never for the malware or third-party
            	// filters. The refresh runs on every pass while count equals 10, and progress is
            	// published on each pass once count is above 15.
            	if ( count == thresUpdate)
    			{
    				try
    				{
    					refreshList();
    				}
    				catch(Exception ex)
    				{
    					ex.printStackTrace();
    				}    				
    			}       
    			else
    			{
    				if ( count > thresUpdate*1.5){     
    					publishProgress();
    				}
    			}
    		}          
       
    		// Sorts the list returned by appAdapter.getAppsList() once all apps are added;
    		// onPostExecute then pushes it to the visible adapter.
    		sortAppListNew(appAdapter.getAppsList());
        return null;
    }
    
    void refreshList()
    {
    	// Adapter updates and view invalidation must happen on the UI thread, so the worker posts
    	// them through runOnUiThread.
    	activity.runOnUiThread(new Runnable() {

             @Override
             public void run() {
            	 otherAdapter.setAppsList(appAdapter.getAppsList());
            	 otherAdapter.notifyDataSetChanged();
            	 lsvApp.invalidateViews();
             }
        });
    }
    @Override
    protected void onProgressUpdate(Object... values) {
    	
    	super.onProgressUpdate(values);
    	
    	try
    	{
    		// Skips the update when the denominator is zero or negative, which avoids a division
    		// by zero.
    		if ( Preferences.getNumAllSysApp()  <= 0)
    		{
    	   		return;
    		}
    		// Gives index as a percentage of the system app count: 50 of 200 gives 25, formatted
    		// without decimals and appended after the loading text.
    		double numundone = index*100;
    		numundone = numundone/(double)Preferences.getNumAllSysApp();
    		
    		DecimalFormat df = new DecimalFormat("###"); 
    		
    	   	asyncDialog.setMessage(activity.getString(R.string.loading)+df.format(numundone)+"%");
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}


       
    }
    
    @Override
    protected void onPostExecute(Object result) {
    
        asyncDialog.dismiss();
        
        super.onPostExecute(result);  
        try
        {    	
        	refreshList();
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
    }
    
    /**
     * Defines the ranking order: space first, then the alphabet with each accented vowel and đ
     * placed right after its base letter; a character's position in this string is its rank.
     */
    public String sz = " aáàãảạăắằẵẳặâấầẫẩậbcdđeéèẽẻẹêếềễểệfghiíìĩỉịjklmnoóòõỏọôốồỗổộơớờỡởợpqrstuúùũủụưứừữửựvwxyýỳỹỷỵz";
    // Ký tự có dấu
    String 	sz1  = "áàãảạăắằẵẳặâấầẫẩậ",
    		sz2  = "đ",
    		sz3  = "éèẽẻẹêếềễểệ",
    		sz4  = "íìĩỉị",
    		sz5  = "óòõỏọôốồỗổộơớờỡởợ",
    		sz6  = "úùũủụưứừữửự",
    		sz7  = "ýỳỹỷỵ";
    
    /**
     * Characters missing from sz, such as digits, uppercase letters and punctuation, keep rank
     * 1000. They sort after every listed character and tie with each other: '.' against 'a'
     * returns 1, and '1' against '2' returns 0.
     */
    public int compareChar(char ch1,char ch2)
    {
    	int     int1 =1000, int2 = 1000;
    	// tính chỉ số của ký tự trong bảng mã.
    	for ( int i = 0; i< sz.length();i++)
    	{    		
    		if ( ch1 == sz.charAt(i)) int1 = i;   		
    		if ( ch2 == sz.charAt(i)) int2 = i;
    	}
    	
    	if(int1 > int2)
    		return 1;
    	else if(int1 < int2)
    		return -1;
    	else
    		return 0;
    }
    
    public int compareStr(String str1,String str2)
    {
    	int 	len1 = str1.length(),
    			len2 = str2.length();
    	int		lenMin = (len1 > len2)?len2:len1;
    	char    c1,c2;
    	int		ret;
    	
    	for ( int i = 0; i < lenMin; i++)
    	{
    		c1 = str1.charAt(i);
    		c2 = str2.charAt(i);
    		ret  = compareChar(c1,c2);
    		if ( ret == 1)
    			return 1;
    		else if ( ret == -1)
    			return -1;
    		else
    			continue;
    	}
    	
    	// When one string is a prefix of the other, the longer one is greater: "ab" against "abc"
    	// returns -1.
    	if ( lenMin < len1)
    		return 1;
    	else if (lenMin < len2)
    		return -1;
    	else
    		return 0;
    	
    }

    /**
     * Returns true as soon as any character appears in one of sz1 to sz7; empty text gives false.
     */
    public boolean isVietnamese(String text)
    {
    	int i = 0;
    	while( i < text.length())
    	{
    		if (sz1.contains(text.substring(i, i+1))) 		
        		return true;
    		else
    			if (sz2.contains(text.substring(i, i+1))) 		
    				return true;
    			else
    				if (sz3.contains(text.substring(i, i+1))) 		
    					return true;
    				else
    					if (sz4.contains(text.substring(i, i+1))) 		
            				return true;
    					else
    						if (sz5.contains(text.substring(i, i+1))) 		
	            				return true;
    						else
    							if (sz6.contains(text.substring(i, i+1))) 		
    			            			return true;
    							else
    								if (sz7.contains(text.substring(i, i+1))) 		
    				            			return true;
    		i++;
    	}
    	
    	return false;
    }
    
    /**
     * Replaces each accented character with its base letter, so "đắt" becomes "dat"; everything
     * else, uppercase included, is copied unchanged.
     */
    public String normalizeString(String text)
    {
    	int i = 0;
    	String result = "";
    	while( i < text.length())
    	{
    		if (sz1.contains(text.substring(i, i+1))) 		
        		result +="a";
    		else
    			if (sz2.contains(text.substring(i, i+1))) 		
    				result +="d";
    			else
    				if (sz3.contains(text.substring(i, i+1))) 		
    					result +="e";
    				else
    					if (sz4.contains(text.substring(i, i+1))) 		
    						result +="i";
    					else
    						if (sz5.contains(text.substring(i, i+1))) 		
    							result +="o";
    						else
    							if (sz6.contains(text.substring(i, i+1))) 		
    								result +="u";
    							else
    								if (sz7.contains(text.substring(i, i+1))) 		
    									result +="y";
    								else
    									result +=text.substring(i, i+1);
    		i++;
    	}
    	
    	return result;
    }
    
    /**
     * Exchanges two entries in place through get and set; both indices must be valid.
     */
    public void swap(List<AppInfo> appslist, int idx1,int idx2) 
    {
    	AppInfo tmp = appslist.get(idx1);
    	appslist.set(idx1, appslist.get(idx2));
    	appslist.set(idx2,tmp);
    }
    
    /**
     * In-place exchange sort, O(n^2) and not stable; a null list is left alone. When checkRiskSort
     * is false the list is ordered by package name through compareStr. When it is true, the list
     * is ordered by order and then by riskScore, both descending.
     */
    public  void sortAppListNew(final List<AppInfo> appslist) {   
    	
    
    	// Read once so the whole sort uses a single mode.
    	boolean isRiskSort= Preferences.checkRiskSort();
        if (appslist != null)    
        {    
        		for (int i = 0; i< appslist.size();i++)
        		{
        			for ( int j = i+1; j < appslist.size(); j++)
        			{
        				if ( !isRiskSort)
        				{
        					// Package names are lowercased because uppercase letters are missing
        					// from sz and would all rank 1000.
        					if ( compareStr(appslist.get(i).packageName.toLowerCase(), appslist.get(j).packageName.toLowerCase())>0)
        					{
        						Collections.swap(appslist, i, j);
        					}
        				}
        				else
        				{
        					// Orders 1, 3, 3 with riskScore 2 and 7 on the two 3s end as order 3
        					// score 7, then order 3 score 2, then order 1.
        					if ( appslist.get(j).order >appslist.get(i).order )
        					{        						
        						Collections.swap(appslist, i, j);
        					}
        					else if ( appslist.get(j).order ==appslist.get(i).order )
        					{
        						if ( appslist.get(j).riskScore >appslist.get(i).riskScore )        						
        							Collections.swap(appslist, i, j);
        					}
        					
        				}
        			}
        		}
        }
    }
    
}
