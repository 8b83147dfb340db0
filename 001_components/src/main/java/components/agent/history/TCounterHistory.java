/*
 * Holds fifty typed counters, tc1 to tc50, on top of the counter record inherited from
 * CounterHistory, and turns two readings of one device into a record of per-counter deltas for an
 * activity report. buildCounterSum copies the identity fields from the end reading, lets
 * CounterHistory.buildCounterSum fill the inherited counter deltas, sets the end date and runs
 * buildCounterAvarage, then hands off to buildTCounterSum. buildTCounterSum computes each typed
 * delta through calculateCounterPair and stamps the result with the current time. A counter still
 * at -99999 is treated as unread and stays -99999 in the delta.
 */
package components.agent.history;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Historial de contadores tipados (tc1..tc50) de un equipo.
 * 
 * Con dos registros se sacan los deltas de cada contador
 * para dar un informe de actividad.
 */
public class TCounterHistory extends CounterHistory{

  /**
   * Every typed counter starts at -99999, which calculateCounterPair reads as an invalid value;
   * any other negative value is treated the same way.
   */
  public long tc1 = -99999;
  public long tc2 = -99999;
  public long tc3 = -99999;
  public long tc4 = -99999;
  public long tc5 = -99999;
  public long tc6 = -99999;
  public long tc7 = -99999;
  public long tc8 = -99999;
  public long tc9 = -99999;
  public long tc10 = -99999;
  public long tc11 = -99999;
  public long tc12 = -99999;
  public long tc13 = -99999;
  public long tc14 = -99999;
  public long tc15 = -99999;
  public long tc16 = -99999;
  public long tc17 = -99999;
  public long tc18 = -99999;
  public long tc19 = -99999;
  public long tc20 = -99999;
  public long tc21 = -99999;
  public long tc22 = -99999;
  public long tc23 = -99999;
  public long tc24 = -99999;
  public long tc25 = -99999;
  public long tc26 = -99999;
  public long tc27 = -99999;
  public long tc28 = -99999;
  public long tc29 = -99999;
  public long tc30 = -99999;
  public long tc31 = -99999;
  public long tc32 = -99999;
  public long tc33 = -99999;
  public long tc34 = -99999;
  public long tc35 = -99999;
  public long tc36 = -99999;
  public long tc37 = -99999;
  public long tc38 = -99999;
  public long tc39 = -99999;
  public long tc40 = -99999;
  public long tc41 = -99999;
  public long tc42 = -99999;
  public long tc43 = -99999;
  public long tc44 = -99999;
  public long tc45 = -99999;
  public long tc46 = -99999;
  public long tc47 = -99999;
  public long tc48 = -99999;
  public long tc49 = -99999;
  /**
   * tc50 is the last typed counter; a new counter needs its own field here and its own line in
   * buildTCounterSum, or it keeps the -99999 default in every summary.
   */
  public long tc50 = -99999;  
  
  
  
  /** Calculamos la diferencia entre dos registros historicos del mismo equipo */
  public static TCounterHistory buildCounterSum(TCounterHistory historyStart, TCounterHistory historyEnd ) {

    //componemos los registros
    TCounterHistory allSum = new TCounterHistory();
    
    // copiamos el sumario correspondiente
    allSum.deviceId = historyEnd.deviceId;
    // Identity fields come from the end reading only; historyEnd must be non-null, since these
    // lines dereference it before the null check in buildTCounterSum is reached.
    allSum.counterId = historyEnd.counterId;
    allSum.ipAddress = historyEnd.ipAddress;
    allSum.name = historyEnd.name;
    allSum.hostName = historyEnd.hostName;
    allSum.manufacturer = historyEnd.manufacturer;
    allSum.model = historyEnd.model;
    allSum.location = historyEnd.location;
    allSum.group = historyEnd.group;
    allSum.serialNo = historyEnd.serialNo;
    allSum.serviceId = historyEnd.serviceId;
    allSum.inventoryNo = historyEnd.inventoryNo;
    allSum.costCentre = historyEnd.costCentre;

    // obtenemos la suma de las pareas de contador
    allSum = (TCounterHistory)CounterHistory.buildCounterSum(historyStart, historyEnd, allSum);
    // The end date is set on the record returned by the inherited sum, taken from historyEnd,
    // before buildCounterAvarage runs on that record.
    allSum.counterEndDate = historyEnd.getCounterEndDate();
    // The average is built once the inherited deltas are in place; the typed deltas are only
    // filled in by the call that follows.
    allSum.buildCounterAvarage();
    
    // y añadimos las sumas de tipado
    return buildTCounterSum(historyStart, historyEnd, allSum);
  }

  
  /**
   * Returns last minus first for one counter. Example: first 1200, last 1500 gives 300; first
   * 1500, last 1200 gives 0, since a counter that went down is clamped rather than reported as
   * negative; first -99999 gives -99999 whatever last is. Both inputs are non-negative by the time
   * of the subtraction, so it cannot overflow.
   */
  private static long calculateCounterPair(long first, long last){
    
    // si alguno es erroneo
    if(last < 0 || first < 0) return -99999;
    
    // hacemos calculo
    long res = last - first;
    
    // sanitizamos
    if(res < 0) return 0; 
    
    // The result is in the range 0 to last, or else the -99999 marker.
    return res;    
  }
  
  
  
  /** calcula los deltas de los contadores tipados entre dos registros */
  public static TCounterHistory buildTCounterSum(TCounterHistory historyStart, TCounterHistory historyEnd, TCounterHistory sumReg ) {

    // creamos un registro de ser preciso
    if(sumReg == null) sumReg = new TCounterHistory();
   
    // si los registros son validos
    if(historyEnd != null && historyStart != null){

      // calculamos los contadores
      sumReg.tc1 = calculateCounterPair(historyStart.tc1,historyEnd.tc1);
      // Each typed counter is paired with the same-numbered counter of both readings; the lines
      // are independent, so one unread counter does not affect the others.
      sumReg.tc2 = calculateCounterPair(historyStart.tc2,historyEnd.tc2);
      sumReg.tc3 = calculateCounterPair(historyStart.tc3,historyEnd.tc3);
      sumReg.tc4 = calculateCounterPair(historyStart.tc4,historyEnd.tc4);
      sumReg.tc5 = calculateCounterPair(historyStart.tc5,historyEnd.tc5);
      sumReg.tc6 = calculateCounterPair(historyStart.tc6,historyEnd.tc6);
      sumReg.tc7 = calculateCounterPair(historyStart.tc7,historyEnd.tc7);
      sumReg.tc8 = calculateCounterPair(historyStart.tc8,historyEnd.tc8);
      sumReg.tc9 = calculateCounterPair(historyStart.tc9,historyEnd.tc9);
      sumReg.tc10 = calculateCounterPair(historyStart.tc10,historyEnd.tc10);
      sumReg.tc11 = calculateCounterPair(historyStart.tc11,historyEnd.tc11);
      sumReg.tc12 = calculateCounterPair(historyStart.tc12,historyEnd.tc12);
      sumReg.tc13 = calculateCounterPair(historyStart.tc13,historyEnd.tc13);
      sumReg.tc14 = calculateCounterPair(historyStart.tc14,historyEnd.tc14);
      sumReg.tc15 = calculateCounterPair(historyStart.tc15,historyEnd.tc15);
      sumReg.tc16 = calculateCounterPair(historyStart.tc16,historyEnd.tc16);
      sumReg.tc17 = calculateCounterPair(historyStart.tc17,historyEnd.tc17);
      sumReg.tc18 = calculateCounterPair(historyStart.tc18,historyEnd.tc18);
      sumReg.tc19 = calculateCounterPair(historyStart.tc19,historyEnd.tc19);
      sumReg.tc20 = calculateCounterPair(historyStart.tc20,historyEnd.tc20);
      sumReg.tc21 = calculateCounterPair(historyStart.tc21,historyEnd.tc21);
      sumReg.tc22 = calculateCounterPair(historyStart.tc22,historyEnd.tc22);
      sumReg.tc23 = calculateCounterPair(historyStart.tc23,historyEnd.tc23);
      sumReg.tc24 = calculateCounterPair(historyStart.tc24,historyEnd.tc24);
      sumReg.tc25 = calculateCounterPair(historyStart.tc25,historyEnd.tc25);
      sumReg.tc26 = calculateCounterPair(historyStart.tc26,historyEnd.tc26);
      sumReg.tc27 = calculateCounterPair(historyStart.tc27,historyEnd.tc27);
      sumReg.tc28 = calculateCounterPair(historyStart.tc28,historyEnd.tc28);
      sumReg.tc29 = calculateCounterPair(historyStart.tc29,historyEnd.tc29);
      sumReg.tc30 = calculateCounterPair(historyStart.tc30,historyEnd.tc30);
      sumReg.tc31 = calculateCounterPair(historyStart.tc31,historyEnd.tc31);
      sumReg.tc32 = calculateCounterPair(historyStart.tc32,historyEnd.tc32);
      sumReg.tc33 = calculateCounterPair(historyStart.tc33,historyEnd.tc33);
      sumReg.tc34 = calculateCounterPair(historyStart.tc34,historyEnd.tc34);
      sumReg.tc35 = calculateCounterPair(historyStart.tc35,historyEnd.tc35);
      sumReg.tc36 = calculateCounterPair(historyStart.tc36,historyEnd.tc36);
      sumReg.tc37 = calculateCounterPair(historyStart.tc37,historyEnd.tc37);
      sumReg.tc38 = calculateCounterPair(historyStart.tc38,historyEnd.tc38);
      sumReg.tc39 = calculateCounterPair(historyStart.tc39,historyEnd.tc39);
      sumReg.tc40 = calculateCounterPair(historyStart.tc40,historyEnd.tc40);
      sumReg.tc41 = calculateCounterPair(historyStart.tc41,historyEnd.tc41);
      sumReg.tc42 = calculateCounterPair(historyStart.tc42,historyEnd.tc42);
      sumReg.tc43 = calculateCounterPair(historyStart.tc43,historyEnd.tc43);
      sumReg.tc44 = calculateCounterPair(historyStart.tc44,historyEnd.tc44);
      sumReg.tc45 = calculateCounterPair(historyStart.tc45,historyEnd.tc45);
      sumReg.tc46 = calculateCounterPair(historyStart.tc46,historyEnd.tc46);
      sumReg.tc47 = calculateCounterPair(historyStart.tc47,historyEnd.tc47);
      sumReg.tc48 = calculateCounterPair(historyStart.tc48,historyEnd.tc48);
      sumReg.tc49 = calculateCounterPair(historyStart.tc49,historyEnd.tc49);
      sumReg.tc50 = calculateCounterPair(historyStart.tc50,historyEnd.tc50);
      
      
      // The stamp records when the summary was computed, not the time of either reading, and is
      // set only when both readings are present.
      sumReg.recordTimestamp = new Timestamp(new java.util.Date().getTime());
        
    }
    
    // If either reading is null the record comes back without typed deltas: a passed-in sumReg
    // unchanged, or a fresh record with every tc at -99999.
    return sumReg;
  }
  
  

}
