/*
 * Extends the IQ package contract with a hook that receives a registration result string.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser.iq;

public interface RegisterIQPackactCallback extends IQPackageCallback{
	
	public void parseRegisterResult(String result);

}
