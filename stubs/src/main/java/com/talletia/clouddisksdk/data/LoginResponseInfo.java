// Sign-in stand-in: what the cloud account server answers about the phone account and its bound cloud disk account.
package com.talletia.clouddisksdk.data;

import java.io.Serializable;

/**
 * The result the sign-in screen hands back: errorCode 0 with the account, or the failure code.
 */
public class LoginResponseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int errorCode;
	public ZteAccountInfo zteAccountInfo;
}
