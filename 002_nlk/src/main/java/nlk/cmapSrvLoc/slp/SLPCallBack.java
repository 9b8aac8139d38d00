/*
 * Adapts the SLP library's shared CallBack to ServerLocationCallBack by registering a
 * caller-supplied object as a listener on it.
 */
package nlk.cmapSrvLoc.slp;

import nlk.cmapSrvLoc.ServerLocationCallBack;

import us.quadenia.slp.CallBack;

public class SLPCallBack implements ServerLocationCallBack {

    CallBack _callBack;

    public SLPCallBack() {
	_callBack = CallBack.getCallBack();
    }

    public void setListener(Object callObject) throws NoSuchMethodException {
	_callBack.addListener(callObject);
    }

   
}
