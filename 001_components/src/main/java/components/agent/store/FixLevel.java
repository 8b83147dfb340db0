package components.agent.store;

import components.agent.device.DeviceAlert;
import components.agent.device.DeviceGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.SupplyPart;
import components.agent.device.Toner;
import components.agent.device.TonerChange;
import components.agent.device.TonerOrder;
import components.agent.device.definition.CounterIndex;
import components.agent.device.tickets.Ticket;
import components.agent.device.tickets.TicketList;
import components.agent.device.tickets.TicketTypes;
import components.agent.handler.StoreHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.QueueManager;
import components.base.utils.StringUtils;
import components.common.backend.login.UserLogin;
import components.common.log.LogManager;

import java.util.List;

public class FixLevel {

	// current fixlevel
	private static int fixLevel=12;

	/**
	 * Applies every level above the stored one, one at a time and in ascending order, so a
	 * database several levels behind is brought up through each step. A database already at or
	 * above the current level is left as is and its level is returned unchanged.
	 */
	public static int checkFixlevel(StoreHandler store) throws Exception {

		int curLevel = store.getStore().getFixLevel();
			
		// run every missing level in order
    	if(curLevel<fixLevel) {
    		for(int i=curLevel+1;i<=fixLevel;++i) {
    			// runFixLevel returns the number it was given, so curLevel ends equal to fixLevel
    			// once the loop finishes, even for numbers with no case.
    			curLevel=runFixLevel(i, store);
    		}
    	}
    	
    	// The in-memory level is set to the last level attempted; if a level throws, this line is
    	// not reached and the exception leaves the method.
    	store.getStore().getDataStore().dbFixLevel = curLevel;
    	
    	return curLevel;
	}

	/**
	 * Levels without a case (1, 3, 4 and anything above 12 except 9999) do nothing here and write
	 * no level to the database. Each handled level stores its own number through updateFixLevel.
	 */
	public static int runFixLevel(int level, StoreHandler store) throws Exception {

		switch(level) {
    		case 2: runLevel2(store); break;
    		// On server sites level 5 is skipped entirely, including its updateFixLevel call, so
    		// the stored level is not moved to 5 there.
    		case 5:
    			if(!AgentManager.getInstance().isServerSite()) {
    				runLevel5(store);
    			}
    			break;
    		case 6: runLevel6(store); break;
    		case 7: runLevel7(store); break;
    		case 8: runLevel8(store, level); break;
    		case 9: runLevel9(store, level); break;
    		case 10: runLevel10(store, level); break;
    		case 11: runLevel11(store, level); break;
    		case 12: runLevel12(store, level); break;
    		// 9999 is reached from checkFixlevel only if fixLevel is raised that high, which would
    		// also run every level in between.
    		case 9999: runLevelFake(store, level); break;
		}
		return level;
	}
	
	/**
	 * reset license info for databases
	 * 
	 * replaces a tonerchangeThreshold of -1 with -99999
	 * 
	 * @param store
	 * @throws Exception
	 */
	public static void runLevel2(StoreHandler store) throws Exception {

		LogManager.logger.getLog().info("Running Fixlevel 2 on Database for Agent: "+store.getAgentId());
		
		String sql = "update toners set tonerchangeThreshold = -99999 where tonerchangeThreshold = -1";
		store.getStore().execStatement(sql);

		
		store.getStore().updateFixLevel(2);
		
		// The database is shut down, closed and reopened after the level is stored, and licenses
		// and handlers are rebuilt on the new connection; later levels run against that fresh
		// state.
		store.getStore().shutdownDatabase();
		store.getStore().closeDatabase();
		
		// reconnect to refresh handled database structure
		store.getStore().openConnection();
		
		// reinit handlers
		AgentManager.getInstance().getLicenseHandler(store.getAgentId()).resetLicenses();
		
		AgentManager.getInstance().getAgentHandlerHolder(store.getAgentId()).initHandlers(true, true,QueueManager.getInstance());
		
		LogManager.logger.getLog().info("Finished Fixlevel 2 on Database for Agent: "+store.getAgentId());
	}
	
	/**
	 * calculate counters in toner for databases 
	 * 
	 * @param store
	 * @throws Exception
	 */
	public static void runLevel5(StoreHandler store) throws Exception {
		
		LogManager.logger.getLog().info("Running Fixlevel 5 on Database for Agent: "+store.getAgentId());
		
		// check all printers
		for(NetworkDevice d:AgentManager.getInstance().getDeviceHandler(store.getAgentId()).getPrintDevices()) {
			
			// Empty filters and zero bounds are passed to fetch every toner change of the device.
			List<TonerChange> changes = store.getTonerChanges(d, "", "", 0, 0);
			
			for(TonerChange tc:changes) {
				
				// copy counters from counter table
				PrintCounter counter = store.getPrintCounter(tc.insertCounterId, false,false);
				// Toner changes whose insert counter is missing are neither recalculated nor
				// persisted.
				if(counter!=null) {
					tc.insertTotalCount=counter.total;
					tc.insertMonoCount=counter.totalMono;
					tc.insertColorCount=counter.totalColor;

					// A change counter id of 0 or less means the toner has not been changed yet;
					// only the insert counts are copied then.
					if(tc.changeCounterId>0) {
						PrintCounter counter2 = store.getPrintCounter(tc.changeCounterId, false,false);
						if(counter2!=null) {
							tc.changeTotalCount=counter2.total;
							tc.changeMonoCount=counter2.totalMono;
							tc.changeColorCount=counter2.totalColor;

							// now get the toner and calc the coverage
							Toner t = d.printDevice.toners.getById(tc.tonerId);
							if(t!=null) {
								// process insert coverage
								t.updateInsertPart(t.getPart(),false);
								t.calcChangeCoverage(tc, counter2);
							}
						}
					}

					// update everything including insert coverage
					tc.updateTimestamp();
					store.persistTonerChange(d, tc);
				}
			}
		}
		
		// save fixlevel in databse
		store.getStore().updateFixLevel(5);

		LogManager.logger.getLog().info("Finished Fixlevel 5 on Database for Agent: "+store.getAgentId());
	}
	

	
	/**
	 * integrity check for contact location id 
	 * 
	 *  not run on server sites
	 * 
	 * @param store
	 * @throws Exception
	 */

	public static void runLevel6(StoreHandler store) throws Exception {
		
		// skip the fix on server sites
		if(!AgentManager.getInstance().isServerSite()) {
		
			LogManager.logger.getLog().info("Running Fixlevel 6 on Database for Agent: "+store.getAgentId());
			
			// check all printers
			for(NetworkDevice d:AgentManager.getInstance().getDeviceHandler(store.getAgentId()).getPrintDevices()) {
				
				// contact id null or reference not found
				if(StringUtils.isNullOrEmpty(d.contactId)) {
					d.contactId = "-1";
					// save immediatly
					d.updateTimestamp();
					store.persistDevice(d);
				} else if(!d.contactId.equals("-1")) {
					if(AgentManager.getInstance().getContactHandler(store.getAgentId()).getLocations().getById(d.contactId) == null){
						d.contactId = "-1";
						// save immediatly
						d.updateTimestamp();
						store.persistDevice(d);
					} 
				}
			}
		}
		
		// save fixlevel in databse
		store.getStore().updateFixLevel(6);

		LogManager.logger.getLog().info("Finished Fixlevel 6 on Database for Agent: "+store.getAgentId());
	}
	
	/**
	 * Copy alert level data into alert tickets
	 * 
	 * @param store
	 * @throws Exception
	 */
	public static void runLevel7(StoreHandler store) throws Exception {
		LogManager.logger.getLog().info("Running Fixlevel 7 on Database for Agent: "+store.getAgentId());
		
		// check all tickets
		TicketList tickets = store.getTickets("", "", 0, 0);
		
		for(Ticket t:tickets) {
			
			if (t.ticketType == TicketTypes.alertTicket.getValue()) {
				// get the alert object
				DeviceAlert alert = store.getAlertByTicket(t.ticketId);
				if (alert != null) {
					t.ticketServerityLevel = alert.alertLevel;
					t.ticketTrainingLevel = alert.alertTrainingLevel;
					t.ticketAlertGroup = alert.alertGroup;
					t.ticketAlertGroupIndex = alert.alertGroupIndex;

					store.persistTicket(t, true);
				}
			}
		}
		
		// save fixlevel in databse
		store.getStore().updateFixLevel(7);

		LogManager.logger.getLog().info("Finished Fixlevel 7 on Database for Agent: "+store.getAgentId());
	}

	
	/**
	 * reset device group ids
	 * 
	 *  not run on server sites
	 * 
	 * @param store
	 * @throws Exception
	 */
	public static void runLevel8(StoreHandler store, int fixLevel) throws Exception {
		
		// skip the fix on server sites
		if(!AgentManager.getInstance().isServerSite()) {
		
			LogManager.logger.getLog().info("Running Fixlevel "+fixLevel+" on Database for Agent: "+store.getAgentId());
	
			// check all device groups
			for(DeviceGroup g:AgentManager.getInstance().getDeviceHandler(store.getAgentId()).getDeviceGroups()) {
				// Each empty group id is set to "-1". The group is persisted on every pass, even
				// when nothing changed.
				if(StringUtils.isNullOrEmpty0(g.serviceGroupId)) {
					g.serviceGroupId = "-1";
					g.updateTimestamp();
				}
				if(StringUtils.isNullOrEmpty0(g.supplyGroupId)) {
					g.supplyGroupId= "-1";
					g.updateTimestamp();
				}
				if(StringUtils.isNullOrEmpty0(g.managerGroupId)) {
					g.managerGroupId= "-1";
					g.updateTimestamp();
				}

				store.persistDeviceGroup(g);
			}

			// check all devices
			for(NetworkDevice d:AgentManager.getInstance().getDeviceHandler(store.getAgentId()).getPrintDevices()) {
				if(StringUtils.isNullOrEmpty0(d.serviceGroupId)) {
					d.serviceGroupId= "-1";
					d.updateTimestamp();
				}
				if(StringUtils.isNullOrEmpty0(d.supplyGroupId)) {
					d.supplyGroupId= "-1";
					d.updateTimestamp();
				}
				if(StringUtils.isNullOrEmpty0(d.managerGroupId)) {
					d.managerGroupId= "-1";
					d.updateTimestamp();
				}

				store.persistDevice(d);
			}
			
			// clean duplicate coutner indexes
			CounterIndex.cleanCounterIndexes();
		}
		
		// save fixlevel in databse
		store.getStore().updateFixLevel(fixLevel);

		LogManager.logger.getLog().info("Finished Fixlevel "+fixLevel+" on Database for Agent: "+store.getAgentId());
	}
	

	/**
	 * set default contract type for printer and toner order
	 * 
	 * @param store
	 * @throws Exception
	 */
	public static void runLevel9(StoreHandler store, int fixLevel) throws Exception {
		
		if(!AgentManager.getInstance().isServerSite()) {
		
			LogManager.logger.getLog().info("Running Fixlevel "+fixLevel+" on Database for Agent: "+store.getAgentId());
	
			// check all printers
			for(NetworkDevice d:AgentManager.getInstance().getDeviceHandler(store.getAgentId()).getPrintDevices()) {
				// Devices without print data have no toners or orders and are skipped.
				if(d.printDevice!=null){
					for(Toner t:d.printDevice.toners.getOrderedToners()) {
						for(TonerOrder to:t.tonerOrders) {
							to.contractType=d.contractType;
							to.updateTimestamp();
							store.persistTonerOrder(d, to);
						}
					}
					
					// and load all stored orders and set it there too
					List<TonerOrder> myOrders = store.getTonerOrders(d,"","",0,0);
					for(TonerOrder to:myOrders) {
						to.contractType=d.contractType;
						to.updateTimestamp();
						store.persistTonerOrder(d, to);
					}
				}
			}
		}
		
		// save fixlevel in databse
		store.getStore().updateFixLevel(fixLevel);

		LogManager.logger.getLog().info("Finished Fixlevel "+fixLevel+" on Database for Agent: "+store.getAgentId());
	}

	/**
	 * re-set handled property for not runs of toner orders
	 * 
	 * @param store
	 * @throws Exception
	 */
	public static void runLevel10(StoreHandler store, int fixLevel) throws Exception {
		
		if(!AgentManager.getInstance().isServerSite()) {
		
			LogManager.logger.getLog().info("Running Fixlevel "+fixLevel+" on Database for Agent: "+store.getAgentId());
	
			// check all printers
			for(NetworkDevice d:AgentManager.getInstance().getDeviceHandler(store.getAgentId()).getPrintDevices()) {
				if(d.printDevice!=null){
					for(Toner t:d.printDevice.toners.getOrderedToners()) {
						for(TonerOrder to:t.tonerOrders) {
							// Only unhandled orders whose run id is exactly "0" are marked
							// handled; a null run id is skipped.
							if(to.orderRunId==null || !to.orderRunId.equals("0") || to.orderHandled) continue;
							to.orderHandled=true;
							to.updateTimestamp();
							store.persistTonerOrder(to,false);
						}
						
						// drop handled orders from the list
						t.tonerOrders.clearHandled(true);
					}
				}			
			}
			
			// clean duplicate coutner indexes
			CounterIndex.cleanCounterIndexes();
		}

		
		// save fixlevel in databse
		store.getStore().updateFixLevel(fixLevel);

		LogManager.logger.getLog().info("Finished Fixlevel "+fixLevel+" on Database for Agent: "+store.getAgentId());
	}

	/**
	 * touch client and customer contacts and their logins
	 * 	
	 * @param store
	 * @throws Exception
	 */
	public static void runLevel11(StoreHandler store, int fixLevel) throws Exception {
		
		if(!AgentManager.getInstance().isServerSite()) {

			LogManager.logger.getLog().info("Running Fixlevel "+fixLevel+" on Database for Agent: "+store.getAgentId());

			// update client contact and its logins
			AgentManager.getInstance().getContactHandler(store.getAgentId()).getClient().updateTimestamp();
			for(UserLogin u:AgentManager.getInstance().getContactHandler(store.getAgentId()).getClient().logins){
				u.updateTimestamp();
			}
			
			store.persistContact(AgentManager.getInstance().getContactHandler(store.getAgentId()).getClient());
			
			AgentManager.getInstance().getContactHandler(store.getAgentId()).getCustomer().updateTimestamp();
			for(UserLogin u:AgentManager.getInstance().getContactHandler(store.getAgentId()).getCustomer().logins){
				u.updateTimestamp();
			}
			
			store.persistContact(AgentManager.getInstance().getContactHandler(store.getAgentId()).getCustomer());
		}

		// save fixlevel in databse
		store.getStore().updateFixLevel(fixLevel);

		LogManager.logger.getLog().info("Finished Fixlevel "+fixLevel+" on Database for Agent: "+store.getAgentId());
	}

	/**
	 * initialize supply parts in toner object and tonerchanges
	 * 
	 * sets for all usage a force update of the toner change
	 *  
	 * @param store
	 * @throws Exception
	 */
	public static void runLevel12(StoreHandler store, int fixLevel) throws Exception {		
		
		try {
		
			// set force update
			store.getStore().forceUpdate=true;
			
			LogManager.logger.getLog().info("Running Fixlevel "+fixLevel+" on Database for Agent: "+store.getAgentId());
			
			// check all printers
			for(NetworkDevice d:AgentManager.getInstance().getDeviceHandler(store.getAgentId()).getPrintDevices()) {
				if(d.printDevice!=null){
					for(Toner t:d.printDevice.toners) {
						for(TonerChange tch:t.tonerChanges) {
							SupplyPart part = null;
							try {
								// A toner whose part cannot be resolved is skipped, because a
								// failing getPart leaves part null.
								part = t.getPart();
							} catch (Exception e) {}
							// copy data to toner change when still empty
							if(part!=null && StringUtils.isNullOrEmpty(tch.tonerDescription)) {
								tch.supplyPagesCoverage=part.supplyPagesCoverage;
								tch.supplyPagesReach=part.supplyPagesReach;
								tch.supplyPartDescription=part.supplyPartDescription;
								tch.supplyPartNo=part.supplyPartNo;
								tch.tonerDescription=t.tonerDescription;
								tch.tonerSerialNo=t.tonerSerialNo;
								store.persistTonerChange(d, tch);
							}
						}
						
					
						// Toner changes from the store are handled as well as those held on the
						// toner; null filters and zero bounds ask for all of them.
						for(TonerChange tch:store.getTonerChanges(t,null,null,0,0)) {
							SupplyPart part = null;
							try {
								part = t.getPart();
							} catch (Exception e) {}
							// copy data to toner change when still empty
							if(part!=null && StringUtils.isNullOrEmpty(tch.tonerDescription)) {
								tch.supplyPagesCoverage=part.supplyPagesCoverage;
								tch.supplyPagesReach=part.supplyPagesReach;
								tch.supplyPartDescription=part.supplyPartDescription;
								tch.supplyPartNo=part.supplyPartNo;
								tch.tonerDescription=t.tonerDescription;
								tch.tonerSerialNo=t.tonerSerialNo;
								store.persistTonerChange(d,tch);
							}
						}
					}
				}			
				
			}
		} finally {
			store.getStore().forceUpdate=false;
		}
		
		// save fixlevel in databse
		store.getStore().updateFixLevel(fixLevel);

		LogManager.logger.getLog().info("Finished Fixlevel "+fixLevel+" on Database for Agent: "+store.getAgentId());
	}
	

	/**
	 * test level that fails on purpose when not on a server site
	 * 
	 * @param store
	 * @throws Exception
	 */
	public static void runLevelFake(StoreHandler store, int fixLevel) throws Exception {
		
		if(!AgentManager.getInstance().isServerSite()) {
		
			LogManager.logger.getLog().info("Running Fixlevel "+fixLevel+" on Database for Agent: "+store.getAgentId());
			
			// fail on purpose for testing
			throw new NullPointerException();
			
		}
	
		LogManager.logger.getLog().info("Finished Fixlevel "+fixLevel+" on Database for Agent: "+store.getAgentId());
	}

}
