/*
 * Typed HistoryList of counter records with two flags, both false by default.
 */
package components.agent.history;

public class CounterHistoryList extends HistoryList<CounterHistory>{
	
	public boolean incColorLevels = false;
	public boolean incTCounters = false;

}
