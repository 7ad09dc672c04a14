package com.melralor.upn.regulation;

/**
 * The Class RegulationConstants.
 */
public class RegulationConstants {


	/** The regulation get regulation client. */
	//MASHUP
	public static final String REGULATION_GET_REGULATION_CLIENT = "getDocumentsClient";
	
	/** The regulation send regulation client. */
	public static final String REGULATION_SEND_REGULATION_CLIENT =  "regulationSendEmailV2";
	
	/** The response tidings. */
	public  static final String RESPONSE_TIDINGS = "documentsResponse";


	/** The action get regulation. */
	public final static String ACTION_GET_REGULATION = "ACTION_GET_REGULATION";
	
	/** The action send email. */
	public final static String ACTION_SEND_EMAIL = "ACTION_SEND_EMAIL";


}
