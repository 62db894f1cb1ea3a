/*
 * Connects in-app billing, through an IabHelper, to Unity. The game calls these static methods,
 * and results come back as pipe-separated strings sent with UnitySendMessage to the object and
 * method named in Init. Init must run first: it stores that target, builds the helper and the
 * three listeners, and starts setup. GetInventoryData, BuyItem and ConsumeItem each post an async
 * helper call to the UI thread, and their listeners report back. Shared static state links these
 * calls: CurrItemName is the SKU that replies are checked against, and m_purchase holds the last
 * purchase, which is the one ConsumeItem consumes.
 */
package com.dalriro.findingwind;

import android.app.AlertDialog;
import android.util.Log;

import com.dalriro.inappBilling.util.IabHelper;
import com.dalriro.inappBilling.util.IabResult;
import com.dalriro.inappBilling.util.Inventory;
import com.dalriro.inappBilling.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingActivity
{
	/**
	 * Holds the SKU from the latest BuyItem or ConsumeItem call; a success reply for any other SKU
	 * sends no message.
	 */
	static String CurrItemName;
	static String[] m_ItemList;
	/**
	 * Holds the last purchase set by the inventory, purchase or consume callbacks; ConsumeItem
	 * consumes whatever is held here when its runnable runs.
	 */
	static Purchase m_purchase;
	static IabResult m_result;
	/**
	 * Names the Unity object and method that every SendMsg targets; Init sets both.
	 */
	static String GameObjectName;
	static String ObjectFunName;
	static void SendMsg(final String msg)
	{
	   UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	       public void run() {
	    	   UnityPlayer.UnitySendMessage(GameObjectName, ObjectFunName, msg);
	       }
	   });
	}
	
	//Base64
    static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuT2Ro0ChW0MXuL/O4Dv4vAOnjPXjjJofhuRj9dbGHDWAeCDya8YNFTK7VhRBBYGlZG8EULy57NnjD3KCXRx4ArxZShi6NGYHwVenRtlZJUkzJ1JELai60GvrrBi3n1llLKFrR4aTDySrzGzIZAfItMNZ1aL/YjZJXVrSPaq4lFFaDSfyz5VtPKr8C9N1ntXpf/RPpQHovhXFcS+NO88Y9lGwpBxbHYYD4OZFqb/sDem+1GT4mbgdO9lFc976dMtL8BjyId2erkRB9RsXyaFvIeKr+cVuGVxZSYdze8hQObf03CZ45pOCqFp9ppgl63BitfA4mw/x3doGk+3w/sUSKQIDAQAB";
    
    static final String TAG = "Unity";
    public static IabHelper mHelper;
    
    /**
     * Passed to launchPurchaseFlow to tag the activity result that belongs to a purchase.
     */
    static final int RC_REQUEST = 10001; // arbitrary activity request code

    public static void Init(String ObjectName,String FnName)
    {
    	GameObjectName = ObjectName;
    	ObjectFunName = FnName;
    	
	   UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	       public void run() {
	    	   
	    	   Log.d(TAG, "Creating IAB helper.");
	    	   // The listeners are created here, before setup starts. GetInventoryData, BuyItem
	    	   // and ConsumeItem pass these static listeners to the helper, so those methods
	    	   // depend on Init having run first.
	    	   mHelper = new IabHelper(UnityPlayer.currentActivity, base64EncodedPublicKey);

	    	   mHelper.enableDebugLogging(false);

	    	   InitInventoryListener();
	    	   InitPurchaseFinishedListener();
	    	   InitConsumeFinishedListener();
	    	   
	    	   Log.d(TAG, "Starting setup.");
	    	   mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	               public void onIabSetupFinished(IabResult result) {
	                   Log.d(TAG, "Setup finished.");

	                   // A setup failure is only logged; nothing is sent to Unity.
	                   if (!result.isSuccess()) {
	                       complain("Problem setting up in-app billing: " + result);
	                       return;
	                   }
	   			 }
	    	   });
	       }
	   });   	   
    }
    
    static void GetInventoryData(String ItemList)
    {
    	// Item IDs arrive as one space-separated string, so "gem10 gem50" becomes two SKUs. The
    	// array is kept in a static field because the inventory listener reads it later.
    	m_ItemList = ItemList.split(" ");
    	
	   UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	       public void run() {
	    	   Log.d(TAG, "Setup successful. Querying inventory.");
	        	
	        	List<String> itemlist = new ArrayList<String>(Arrays.asList(m_ItemList)); 
	        	// The true flag asks the helper to fetch item details, such as prices, along with
	        	// purchases.
	        	mHelper.queryInventoryAsync(true, itemlist, mGotInventoryListener);         	

	       }
	   });         	
    }

    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    static void InitInventoryListener()
    {
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d(TAG, "Query inventory finished.");

                if (result.isFailure()) {
                    complain("Failed to query inventory: " + result);
                    return;
                }

                Log.d(TAG, "Query inventory was successful.");
                //ItemInfo
                Log.d(TAG, "ItemInfo Data");
                // Builds "ItemInfoData|" followed by id|price| for each SKU that has details, for
                // example "ItemInfoData|gem10|$0.99|gem50|$3.99|" with a trailing bar. SKUs
                // without details are left out, and if none have details the message is only the
                // prefix.
                String ItemInfo = "ItemInfoData|";
            	for(int i=0;i<m_ItemList.length;i++)
            	{
                    Log.d(TAG, "ItemID : " + m_ItemList[i] );
                    Log.d(TAG, "getPrice : " + (inventory.hasDetails(m_ItemList[i]) ? inventory.getSkuDetails(m_ItemList[i]).getPrice() : null) );
                    if(inventory.hasDetails(m_ItemList[i]) )
                    {
                        ItemInfo += m_ItemList[i] + "|";
                        ItemInfo += inventory.getSkuDetails(m_ItemList[i]).getPrice() + "|";
                    }
            	}
            	SendMsg(ItemInfo);
            	
            	
                //InventoryData
                Log.d(TAG, "InventoryData Data");
            	// Because of the break, only the first owned SKU in list order is reported. It is
            	// also stored in m_purchase so that a later ConsumeItem consumes it. If no SKU is
            	// owned, no InventoryData message is sent and m_purchase keeps its earlier value.
            	for(int i=0;i<m_ItemList.length;i++)
            	{
                    Log.d(TAG, "ItemID : " + m_ItemList[i] );
                    Log.d(TAG, "getPrice : " + (inventory.hasDetails(m_ItemList[i]) ? inventory.getSkuDetails(m_ItemList[i]).getPrice() : null) );
                    if(inventory.hasPurchase(m_ItemList[i]) )
                    {
                    	m_purchase = inventory.getPurchase(m_ItemList[i]);
                    	m_result = result;
                		// The message format is InventoryData|sku|original JSON|signature.
                		SendMsg("InventoryData|" + m_ItemList[i] + "|"
                			+ inventory.getPurchase(m_ItemList[i]).getOriginalJson() + "|"
                			+ inventory.getPurchase(m_ItemList[i]).getSignature());
                		break;
                    }
            	}
            }
        };    	
    }  
    
    public static void BuyItem(String ItemName,String data)
    {
    	CurrItemName = ItemName;

 	   UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
 	       public void run() {
 	    	   Log.d(TAG, "Launching purchase BuyItem : " + CurrItemName);
 	    	   // The data string is handed to the helper as the purchase's extra data, and the
 	    	   // outcome arrives at mPurchaseFinishedListener.
 	    	   mHelper.launchPurchaseFlow(UnityPlayer.currentActivity, CurrItemName, RC_REQUEST, 
 	    			   mPurchaseFinishedListener,data);
 	    	   
 	       }
 	   }); 	     
    }
    
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    static void InitPurchaseFinishedListener()
    {
        mPurchaseFinishedListener
        = new IabHelper.OnIabPurchaseFinishedListener()
        {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase)
            {
                Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                // The purchase is stored so that ConsumeItem can consume it next.
                m_purchase = purchase;
                m_result = result;
            	
         	   UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
       	       public void run() {
	                // A failure sends "PurchaseFinished|Fail". A success sends
	                // PurchaseFinished|sku|JSON|signature only when the purchased SKU equals
	                // CurrItemName; otherwise nothing is sent.
	                if (m_result.isFailure()) {
	                    complain("Error purchasing: " + m_result);
	                    SendMsg("PurchaseFinished|Fail");
	                    return;
	                }
	                else
	                {
		                Log.d(TAG, "Purchase successful.");
		                if(m_purchase.getSku().equals(CurrItemName))
		                {
		                    Log.d(TAG, "Purchase is "+ CurrItemName);
		            		SendMsg("PurchaseFinished|" + CurrItemName + "|"
		            			+ m_purchase.getOriginalJson() + "|"
		            			+ m_purchase.getSignature());
		                }
	                }

                }
		      });	                
            }
        };      
    }  
    
    static void ConsumeItem(String ItemName)
    {
    	CurrItemName = ItemName;
    	
	   UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	       public void run() {
	    	   Log.d(TAG, "Setup successful. Querying inventory.");
	    	   
	           // This consumes m_purchase, the last purchase stored by a callback, rather than one
	           // looked up by ItemName; ItemName only sets the SKU that the consume reply is
	           // compared against.
	           mHelper.consumeAsync(m_purchase, mConsumeFinishedListener);
	       }
	   });         	    	    	
    	
    }
    
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
    static void InitConsumeFinishedListener()
    {
        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
        {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                m_purchase = purchase;
                m_result = result;
           	   UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
     	       public void run() {

                    // This mirrors the purchase reply. A success with a matching SKU sends
                    // ConsumeFinished|sku|JSON|signature, a success with another SKU sends
                    // nothing, and a failure sends ConsumeFinished|Fail.
                    if (m_result.isSuccess()) {
                        Log.d(TAG, "Consumption successful. Provisioning.");
                        if(m_purchase.getSku().equals(CurrItemName))
                        {
                            Log.d(TAG, "Purchase is "+ CurrItemName);
                    		SendMsg("ConsumeFinished|" + CurrItemName + "|"
                        			+ m_purchase.getOriginalJson() + "|"
                        			+ m_purchase.getSignature());
                        }
                    }
                    else {
                        complain("Error while consuming: " + m_result);
               		    SendMsg("ConsumeFinished|Fail");                       
                    }
                    Log.d(TAG, "End consumption flow.");
                 }
       	      });	                	            	
            }

        };    	
    }
    
    public static void Destroy()
    {
    	Log.d(TAG, "Destroying helper.");
        // Dispose releases the helper, and mHelper is then cleared, so Init must run again before
        // any further billing call.
        if (mHelper != null) {
        	mHelper.dispose();
        	
        }
        mHelper = null;
    }

    /**
     * Errors are only logged under the Unity tag; the callers send any failure message to Unity
     * themselves.
     */
    static void complain(String message) {
        Log.e(TAG, "**** Error: " + message);
    }

    /**
     * Shows a cancelable dialog on the UI thread whose single OK button has no listener, so
     * pressing it only dismisses the dialog.
     */
    static void alert(String message) { 
	   UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	       public void run() {

	           AlertDialog.Builder bld = new AlertDialog.Builder(UnityPlayer.currentActivity);
	           bld.setMessage(message);
	           bld.setNeutralButton("OK", null);
	           bld.setCancelable(true);
	           Log.d(TAG, "Showing alert dialog: " + message);
	           bld.create().show();
	       }
	   });   
    }
}
