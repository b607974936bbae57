/*
 * Receives an HTTP response from the async HTTP client, records its status code and hands control
 * back to the owning HandlerTask. It calls handleErrorResult on failure and handleResult on
 * success. The task then reads the stored code through getCodeResponse.
 */
package com.brivito.task;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class CommonResponseHandler extends AsyncHttpResponseHandler {
		
		HandlerTask task;
		
		int codeResponse;
		
		public CommonResponseHandler(HandlerTask taskParam) {
			super();
			task = taskParam;
			// -1 marks that no response has arrived yet, and it stays so until a callback runs.
			codeResponse = -1;
		}

	    @Override
	    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	         String errorRetour = "Erreur inconnue";
	        if(responseBody != null){
	        	errorRetour = new String(responseBody);
	        }
	        Log.e("LoginResponseHandler", "ERROR : code = "+statusCode+" // content = "+errorRetour , error);	        
	        // The code is stored before calling back, so the task reads the failing status, not
	        // -1.
	        setCodeResponse(statusCode);       
	        task.handleErrorResult();
	        
	    }

	    @Override
	    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	        // The body is decoded with the platform default charset and only logged.
	        String result = new String(responseBody);
	        Log.i("LoginResponseHandler", "SUCCES : code = "+statusCode+" // content = "+result);
	        codeResponse = statusCode;
	        task.handleResult();
	        
	    }

		public int getCodeResponse() {
			return codeResponse;
		}

		public void setCodeResponse(int codeResponse) {
			this.codeResponse = codeResponse;
		}
	}
