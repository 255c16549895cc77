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
		// An absent key leaves the field unset. The values arrive escaped, as they are sent.
		if(config.containsKey("login")) {
			params.putString("login" , prepareString(config.get("login")));
		}
		if(config.containsKey("pass")) {
			params.putString("pass" , prepareString(config.get("pass")));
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
		// Login and password go through prepareText, so a separator in them does not split the
		// command. The password is readable in the string, so log toString() instead of this.
		return CmdHeader(cmd_type, subcmd_type) + "|" 
				+ "login:" + prepareText(params.getString("login")) + "|"
				+ "pass:" + prepareText(params.getString("pass"))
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
