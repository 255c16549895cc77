package it.obderix.sealux.protocol.generic;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

/**
 * Command-pair 1:7 class implementation
 */
public class PCmdAuthenticate extends ProtocolCommand {

	/**
     *	Constructors
     */
	public PCmdAuthenticate(final String user, final String passwd) {
        params.putString("login", user);
        params.putString("pass", passwd);
    }
	public PCmdAuthenticate(Map<String, String> config)
	{   
		// An absent key leaves the field unset. formatAsProtocol then concatenates a null, which
		// prints as "null".
		if(config.containsKey("login")) {
			params.putString("login" , config.get("login"));
		}
		if(config.containsKey("pass")) {
			params.putString("pass" , config.get("pass"));
		}
	}

	/**
     *	Consts
     */
	public static final int    cmd_type = 1;
	private static final int subcmd_type = 7;

	 /**
     *	Public consts
     */
	public static final String CmdCode = cmd_type + ":" + subcmd_type;

	/**
     * format command request into string
     */
	@Override
	public String formatAsProtocol() {
		// The password goes into the protocol string exactly as given, so log toString() instead
		// of this.
		return CmdHeader(cmd_type, subcmd_type) + "|" 
				+ "login:" + params.get("login") + "|"
				+ "pass:" + params.get("pass")
				+ "!";
	}

	/**
	 * To be used for debug; the password is masked
	 */
	@Override
	public String toString() {
		// A fixed mask is used whatever the input, so the log shows neither the password nor its
		// length.
		return String.format("Naming::PCmdAuthenticate: login %s, pass %s",
				params.get("login"), "****");
	}
	
	
	/**
     *  getters
     */
	public String getUser() { return params.getString("login"); }
	public String getPasswd() { return params.getString("pass"); }

	@Override
	public int getCmdType() { return cmd_type; }
	
	@Override
	public int getSubCmdType() {return subcmd_type;}
}
