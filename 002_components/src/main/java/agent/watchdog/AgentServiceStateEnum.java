package agent.watchdog;

/**
 * These are the possible State's of a running Agent-Instance.
 */
public enum AgentServiceStateEnum
{
	// Constants
	unknown					(0x00000000),
	/**
	 * Each state other than unknown is a single bit, so several states can be OR-ed into one mask.
	 */
	serviceUpAndRunning		(0x00000001),
	serviceDown				(0x00000002),
	serviceNoHealth			(0x00000004),
	dbFailure				(0x00000008),
	dbGeneralFailure		(0x00000020),
	noDeviceUpdates			(0x00000040),
	syncFailure				(0x00000080),
	noSync					(0x00000100);
   
	/** Value of the enumeration value */
    private int	value;

	/**
	 * Get the Value of the enumeration value
	 * @return value of enumeration value
	 */ 
	public int getValue() {	return value; }

   /**
	 * Constructor with enumeration value as parameter
	 * @param value Value of the requested state as integer
	 */ 
    private AgentServiceStateEnum(int value)
    {
        this.value = value;
    }
    
    /**
	 * Get the enumeration value of one of the defined service states
	 * @param value Integer value of the state
	 * @return The enumeration value of the specified "value" integer, or unknown if none matches
	 */ 
    public static AgentServiceStateEnum get(int value)
    {
        // Only an exact match is returned. A combined mask such as 0x03, an undefined value, or 0
        // all give unknown.
        for (AgentServiceStateEnum serviceStates : values()) 
        {
            if (serviceStates.value == value) 
            	return serviceStates;
        }
        return AgentServiceStateEnum.unknown;
    }

}
