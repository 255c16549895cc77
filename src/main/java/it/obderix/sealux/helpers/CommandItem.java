/*
 * Holds a command name, its value and the Lifter it targets, each set once and read only through
 * getters.
 */
package it.obderix.sealux.helpers;

import it.obderix.sealux.objects.Lifter;

/**
 * Wrapper class for triplets like
 * (name_of_command, its_value, the_Lifter_on_which_it_must_be_sent)
 *
 */
public class CommandItem {
	
	private String name;
	private String value;
	private Lifter lifter;
	
	/**
	 * The Lifter comes first here, unlike the field order.
	 */
	public CommandItem(Lifter lifter, String name, String value){
		this.name = name;
		this.value = value;
		this.lifter = lifter;
	}
	
	public String getName(){
		return this.name;
	}
	
	public String getValue(){
		return this.value;
	}
	
	public Lifter getLifter(){
		return this.lifter;
	}

}
