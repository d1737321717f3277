package org.ralravel.runtime;

/**
 * Exception who indicates the class under test is invalid according to 
 * the specification.
 */
public class ContractViolation extends RuntimeException { 

    /**
     * Constructs a ContractViolation with no detail message
     */
    public ContractViolation() { super(); }
    
	/**
     * Constructs a ContractViolation with the specified detail message
     * @param msg detail message 
     */
    public ContractViolation(String msg) { super(msg); }
    
    /**
     * Constructs a ContractViolation with the specified type and detail message
     * @param type type of violation
     * @param msg detail message 
     */
    public ContractViolation(String type, String msg) { super(type + " - " + msg); }
}
