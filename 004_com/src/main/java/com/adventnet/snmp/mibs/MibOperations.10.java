package com.adventnet.snmp.mibs;

import com.adventnet.snmp.mibs.mibparser.MIBConstants;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

// Helpers of MibOperations that format display hints and check MIB definitions
// (indices, augments, names, display hints, octet sizes) and record the errors they find.
public class MibOperations implements Serializable,MIBConstants
{ String mibFileName = null;

    Hashtable errIndexTable = new Hashtable ();
    Hashtable errAugNotEntryTable = new Hashtable ();
    Hashtable errRecrAugEntryTable = new Hashtable ();
    Hashtable errOctetStrSizeTable = new Hashtable ();  //Octet String Size Table
    Hashtable errDispHintTable = new Hashtable ();
    Hashtable errNamesTable = new Hashtable ();

  LeafSyntax syntax = null;

  private String stringDisplay(String octetStr,String disName) throws MibException
  { 
    // Quotes around the hint are stripped before parsing.
    if(disName.startsWith("\"") && disName.endsWith("\""))
    disName = disName.substring(1,disName.length()-1);
      
    String totalString = "";
    String asciiStr = "";
    int count = 0;
    int counter = 0;
    char charType = '\0';
    String orSep = "";
    String andSep = "";
    String andSepString = "";
    byte[] bytes = getByteValues(octetStr);
    int length = bytes.length;
    Vector dispFormat = returnDispFormat(disName,bytes);
    int formatSize = dispFormat.size();
    for( int i=0; i < formatSize; i++)
    {
      String singleFormat = (String)dispFormat.elementAt(i);
      charType = '\0';
      andSep = "";
      orSep = "";
      andSepString = "";
      String isRepeat = "";
      StringTokenizer tempStr = new StringTokenizer(singleFormat,"*");
      while(tempStr.hasMoreTokens())
      {
        // Tokens follow the entry layout built by returnDispFormat.
        count = Integer.parseInt(tempStr.nextToken());
        charType = ((tempStr.nextToken()).charAt(0));
        orSep = tempStr.nextToken();
        andSep = tempStr.nextToken();
        isRepeat = tempStr.nextToken();
      }
      // A separator of "0" means none. The terminator is used only together with a separator, and
      // the pair is appended after each chunk.
      if (!(orSep.equals("0")))
      { if(!(andSep.equals("0")))
        andSepString = orSep+andSep;
        else
        andSepString = orSep;
      }
      // Clip the count to the bytes still unread. Once the data is used up the count is 0 and the
      // entry prints nothing.
      if (count > length - counter)
      count = length - counter;
      byte[] singleByte = new byte[count];
      // A repeat entry prints count copies of its separator instead of data bytes and drops its
      // separator string.
      boolean bool_check_val = isRepeat.equals("true") ? true : false ;
      if (bool_check_val)
      { String bValue = "";
        for (int j=0;j<count;j++)
          bValue = bValue + orSep;
          singleByte = bValue.getBytes();
          andSepString = "";}
      else 
      {  for (int j=0;(j<count)&&(counter<=length-1);counter++,j++)
              singleByte[j] = bytes[counter];}
      if (singleByte.length == 0);
      else
      {
      if( charType == 'o')
      asciiStr = octalStringDisplay(andSepString,singleByte);
      if( charType == 'b')
      asciiStr = binaryStringDisplay(andSepString,singleByte);
      if( charType == 'x')
      asciiStr = hexStringDisplay(andSepString,singleByte);
      if( charType == 'a')
      asciiStr = asciiStringDisplay(andSepString,singleByte);
      if( charType == 'd')
      asciiStr = decimalStringDisplay(andSepString,singleByte);
      totalString = totalString + asciiStr;
      }
    }
    return totalString;
  }

  // Each entry of the returned vector reads count*format*separator*terminator*repeat
  private Vector returnDispFormat(String disp,byte[] bytes) throws MibException 
  { 
    char charType = '0';
    char andSep = '0';
    char orSep = '0';
    String finalString = "";
    Vector strVector = new Vector();
    int counter = 0;
    int orSize = 1;
    int totalSize = 0;
    int length = 0;
    int appearCount = 0;
    int bytesIndex = 0;
    boolean isRepeat= false;
    boolean hasFormat = false;
    int i = 0;
    String trimDisp = disp.trim();
    length = trimDisp.length();
    if (length == 0)
      throw new MibException ("The DISPLAY-HINT field is empty");
    // Parsing stops while fewer than two characters remain, so the format letter of the last field
    // is not reread as a new field.
    while(i<length-1)
    {   
    appearCount = 0;
    orSize = 1;
    isRepeat = false;
    hasFormat = false;
    for(int j=i;j<length;j++)
    {

      // A leading '*' marks a repeat field. i moves past it too, so the count substring holds
      // digits only.
      if((appearCount == 0)&&(trimDisp.charAt(j) == '*'))
      { 
        j++;
        i++;
        isRepeat = true;
      }
      if(Character.isDigit(trimDisp.charAt(j)) )
      {
        appearCount = 1;
      }
      else if( trimDisp.charAt(j) == 'd' ||trimDisp.charAt(j) == 'x' || trimDisp.charAt(j) == 'o' || trimDisp.charAt(j) == 'a') 
      {        
        // Only d, x, o and a end a count here. A letter with no digits before it is rejected.
        if (appearCount == 0)
          throw new MibException ("Expecting the repeat count number");
        else
        {
          orSize = Integer.parseInt(trimDisp.substring(i,j));
          hasFormat = true;
          i = j;
          break;
        }
      }
      else if (appearCount == 0)
      {
        throw new MibException ("Expecting the repeat count number");
      }
      else if(appearCount != 0)
      {
        throw new MibException ("Encountered character other than 'd','x','o','a' after repeat count");
      }
    }
    // For a '*' field the count comes from the next data byte, taken signed, so values above 127
    // turn negative. bytesIndex counts only these count bytes.
    if(bytes != null && isRepeat)
    { orSize = new Byte(bytes[bytesIndex]).intValue();
      bytesIndex++;
    }
    // Reaching the end of the hint without a format letter is an error.
    if( !hasFormat)
    {
      throw new MibException ("Expecting display format at the end");
    }
    totalSize += orSize;
    andSep = '0';
    charType = '0';
    orSep = trimDisp.charAt(i);
      if(length > i+1 )
      {     
        andSep = trimDisp.charAt(i+1);
        // A '*' is refused as separator or terminator because entries are joined with '*' and
        // split on it again in stringDisplay.
        if( andSep=='*' )
        {
          throw new MibException ("\nThe '*' should not be used as a seperation character");
        }
        // A digit 1 to 9 right after the format letter starts the next field, so this field has no
        // separator and i points at that digit.
        if(andSep > '0' && andSep < ':')
        { andSep = '0';
          i=i+1;
        }
        else
        {
          i=i+2;
          if( length > i)
          {
            charType = trimDisp.charAt(i);
            // A digit here likewise starts the next field, so no terminator is recorded.
            if (charType > '0' && charType < ':')
              charType = '0';
            else
            {
              i = i+1;
              if( charType=='*' )
              {
                throw new MibException ("\nThe '*' should not be used as a repeat terminator character");
              }
            }
          }
        }
      }
    // Each entry reads count*format*separator*terminator*repeat, with '0' marking an absent
    // separator or terminator. For example, "1d." with no data gives "1*d*.*0*false".
    finalString = Integer.toString(orSize)+"*"+orSep+"*"+andSep+"*"+charType+"*"+isRepeat;
    strVector.addElement(finalString);
    }
    // With data, the last entry is appended again until the hint covers every byte, rounding up.
    // For example, "2x" over 5 bytes gives (5-2)/2 = 1 remainder 1, so 2 more copies and 3
    // entries. For "1d." over {192,168,1,1}, stringDisplay then prints "192.168.1.1.". A last
    // count of 0 throws ArithmeticException here.
    if (bytes != null)
    { int bytesSize = bytes.length;
      if ( bytesSize > totalSize)
      {
        int temp = (bytesSize- totalSize)/orSize;
        if ( (bytesSize- totalSize)%orSize!= 0)
        { temp++;
        }
        while ( temp != 0)
        { 
          strVector.addElement(finalString);
          temp--;
        }
      }
     
    }
    return strVector;
  }

  private String octalStringDisplay(String andSep,byte[] bytes)
  { String cache = "";
    // Octal digits are not padded, so bytes {8,1} print "10" then "1", giving "101".
    for (int i = 0; i<bytes.length;i++)
    { cache = cache + Integer.toOctalString(bytes[i] & 0xff);
    }
    return (cache + andSep);
  }

  private String binaryStringDisplay(String andSep,byte[] bytes)
  { String cache = "";
    String oneByteStr = "";
    for (int i = 0; i<bytes.length;i++)
    { 
      cache = Integer.toBinaryString(bytes[i] & 0xff);
      // Each byte is padded to eight bits, so 5 gives "101" and then "00000101".
      if((cache.length() & 7) != 0)
        oneByteStr = oneByteStr + callBinByte(cache); 
      else
        oneByteStr = oneByteStr + cache;
    }
    return (oneByteStr+andSep);

  }               
  private String hexStringDisplay(String andSep,byte[] bytes)
  { String cache = "";
    String oneByteStr = "";
    for (int i = 0; i<bytes.length;i++)
    {
      cache = Integer.toHexString(bytes[i] & 0xff);
      // A single hex digit gets a leading zero, so 0x0a prints "0a".
      if((cache.length() & 1) != 0)
        oneByteStr = oneByteStr + callHexByte(cache); 
      else
        oneByteStr = oneByteStr + cache;
    }
    return (oneByteStr+andSep);
  }

  private String asciiStringDisplay(String andSep,byte[] bytes)
  { String cache="";
    int hexnum = 0;
    // Bytes are decoded with the platform default charset.
    cache = cache + new String(bytes);
    if(!andSep.equals(""))
    {
       String oneByteStr =  cache + andSep;
       return oneByteStr;
    }
    return cache;
  }
  private String decimalStringDisplay(String andSep,byte[] bytes)
  { String cache="";
    int temp = 1;
    long value = 0;
    // Bytes are read as one unsigned big-endian number, so {0x01,0x02} gives 1*256+2 = 258.
    for (int i=bytes.length-1;i>=0;i--)
    {   value = value + temp*(0xff & bytes[i]);
        temp = temp*0x100;
    }
    String oneByteStr = new Long(value).toString();
    oneByteStr = oneByteStr + andSep;
    cache  = cache + oneByteStr;
    return cache;
  }
  private String callBinByte(String cache)
  {
    byte[] cacheBytes = cache.getBytes();
    byte[] replacementByte = new byte[8];
    int temp = 7;
    int i =cache.length()-1;
    while(temp>=0)
    {
      // Fill from the right and pad the left with '0' up to eight characters.
      replacementByte[temp]= i>=0?cacheBytes[i]:(byte)'0';
      temp--;
      i--;
    } 
    return new String(replacementByte);
  }
  private String callHexByte(String cache)
  {
    int tempsize = cache.length()+1;
    byte[] cacheBytes = cache.getBytes();
    int j = 0;
    byte[] tempbytes = new byte[tempsize];
    tempbytes[0] = '0';
    for(int i=1;i<tempsize;i++,j++)
    {
      tempbytes[i] = cacheBytes[j];
    }
    return new String(tempbytes); 
  }
  

  private int checkDisplayFormatForInteger(String disp) throws MibException
  {
    int scale = 0;
    int length = disp.length();
    if (length == 0)
    throw new MibException ("The DISPLAY-HINT field is empty");
     
    char temp = disp.charAt(0);
    if(temp != 'd' && temp != 'o' && temp != 'x' && temp != 'b')
     throw new MibException ("Encountered display format other than 'd','o','x','b'");

    // "d" alone, or any two-character hint starting with 'd', passes with scale 0. Longer hints
    // must read "d-N" and return N, so "d-2" gives 2.
    if(temp == 'd')
    {
      if(length > 2)
      {
        if(disp.charAt(1) != '-')
          throw new MibException ("Invalid DISPLAY_HINT format");
        
        disp = disp.substring(2,length);
      try{
        scale = Integer.parseInt(disp);
      }catch(NumberFormatException nfe){
       throw new MibException ("Invalid number in the DISPLAY-HINT");
      }
      }  
    }
    else if(temp == 'o' || temp == 'x' || temp == 'b'){
      // 'o', 'x' and 'b' must stand alone.
      if( length > 1)
       throw new MibException ("Invalid DISPLAY-HINT format");
    }

  return scale;
  }
 
  
  private void checkIndices(Hashtable indicesTable) throws MibException 
  { 
  String filename = "";
  String mibName = "";
  String line = "";
  String column = "";
  String msg = "";
  String msg1 = "";
  String element ="";
  String toString = "";
  int i=0;
  int size =0;
  Vector vectms = new Vector();
  Enumeration enums = indicesTable.keys();
  while(enums.hasMoreElements())
  { 
    i=0;
    String key = (String) enums.nextElement();
    // Keys have the form mibName#file#line#column. The vector lists index names.
    StringTokenizer st = new StringTokenizer(key,"#");
    while(st.hasMoreTokens())
    {
      mibName = st.nextToken();
      filename = st.nextToken();
      line = st.nextToken();
      column = st.nextToken();
    }
    
    Vector vect = (Vector) indicesTable.get(key);
    size = vect.size();
    for(i=0;i<size;i++)
    { 
      msg1 = ""; 
      msg = "";
      element =(String) vect.elementAt(i);
      MibModule mibMod;
      if((mibMod=getMibModule(mibName))!=null)
      {
        MibNode mibNode = getMibNode(element);
        if(mibNode != null) 
        { 
          if(mibNode.isScalar())
          {
            msg1 = "#"+line+"#"+column+"#The index "+element+" is a scalar node";
            toString = msg1;
            // Messages for one MIB accumulate in one string, the newest "#line#column#text" ahead
            // of earlier ones.
            if(errIndexTable.containsKey(mibName))
            {
              msg = (String)(errIndexTable.get(mibName));
              errIndexTable.remove(mibName);
              toString = toString + msg;
            }
            errIndexTable.put(mibName,toString);
          }
        }        
      }
    }
    // Each key is removed once checked, leaving the input table empty.
    indicesTable.remove(key);
  }

  }
  
  private void checkAugments(Hashtable indicesTable,byte syntax,String aug) throws MibException 
  { 
  String filename = "";
  String mibName = "";
  String augMibName = "";
  String msg = "";
  String msg1 = "";
  int line = 0;
  int column = 0;
  String toString = "";
  Vector vectms = new Vector();
  Enumeration enums = indicesTable.keys();
  while(enums.hasMoreElements())
  { 
    mibName = (String) enums.nextElement();
    // Only the group under the key aug is checked, and the table is not emptied.
    if(!mibName.equals(aug))
    continue;
    Vector vect = (Vector) indicesTable.get(mibName);
    // The vector holds groups of four: entry name, augmented node name, line and column. The loop
    // header's i++ moves to the next group.
    for (int i=0;i<vect.size();i++)
    {
      String str = (String) vect.elementAt(i++);
      String elementStr = (String)vect.elementAt(i++);
      line = ((Integer)vect.elementAt(i++)).intValue();
      column = ((Integer)vect.elementAt(i)).intValue();
      MibModule mibMod=getMibModule(mibName);
      if(mibMod!=null) 
      {

        MibNode mibNode = mibMod.getMibNodeByName(elementStr);
        if(mibNode != null)
        {
          // With syntax -86 the augmented node must be a table entry or carry AUGMENTS itself.
          // Otherwise it must not carry AUGMENTS.
          if(syntax == -86)
          {
            if(!mibNode.isTableEntry() && !mibNode.isAugments())
            {
              msg = "";
              msg1 = "#"+line+"#"+column+"#For the entry "+str+" the augment node `"+mibNode+"' is not a table entry.";
              toString = msg1;
              if(errAugNotEntryTable.containsKey(mibName))
              {
                msg = (String)(errAugNotEntryTable.get(mibName));
                errAugNotEntryTable.remove(mibName);
                toString = toString + msg;
              }
              errAugNotEntryTable.put(mibName,toString);
            }
          }
          else
          {
            if(mibNode.isAugments())
            {
              msg = "";
              msg1 = "#"+line+"#"+column+"#For the table entry '"+str+"', the augment node `"+mibNode+"' contains AUGMENTS clause.";
              toString = msg1;
              if(errRecrAugEntryTable.containsKey(mibName))
              {
                msg = (String)(errRecrAugEntryTable.get(mibName));
                errRecrAugEntryTable.remove(mibName);
                toString = toString + msg;
              }
              errRecrAugEntryTable.put(mibName,toString);
            }
          }
        }          
      }
    }
  }

  }
  
  void setFileName(String fileName)
  {
    this.mibFileName = fileName;
  }
 
  //Naming Conventions
  private void checkSequenceEntryAndTableNames(Hashtable entryTable,Hashtable seqTable)throws MibException
  {
    String seqName ="";
    String tabName="";
    String entryName ="";
    String tabSubStr="";
    String tabSubStr1="";
    String seqSubStr = "";
    String msg="";
    String msg1="";
    String toString = "";
    String mibName = "";
    int lineTab=0;
    int columnTab = 0;
    int lineSeq = 0;
    int columnSeq =0;
    int lineEnt = 0;
    int columnEnt =0;
    Vector vectMsg = new Vector(); 
    Vector vect2 = new Vector();
    Enumeration enums = entryTable.keys();
    while(enums.hasMoreElements())
    {
      mibName = (String) enums.nextElement();
      // The file name is the text after the first '$', or the whole key when there is none.
      int k = mibName.indexOf("$");
      String fileName = mibName.substring(k+1);
      vectMsg = (Vector) entryTable.get(mibName);
      // The vector holds groups of three (table name, line, column), and only the last group is
      // kept.
      for (int i=0;i<vectMsg.size();i++)
      {
        tabName = (String) vectMsg.elementAt(i++);
        lineTab = ((Integer)vectMsg.elementAt(i++)).intValue();
        columnTab = ((Integer)vectMsg.elementAt(i)).intValue();
        
      }
      vect2 = (Vector) seqTable.get(mibName);
      if(vect2!=null)
      {
        // The vector holds groups of six (entry name, line, column, sequence name, line, column),
        // and only the last group is kept.
        for (int i=0;i<vect2.size();i++)
        {
          entryName = (String) vect2.elementAt(i++);
          lineEnt = ((Integer)vect2.elementAt(i++)).intValue();
          columnEnt = ((Integer)vect2.elementAt(i++)).intValue();
          seqName = (String) vect2.elementAt(i++);
          lineSeq = ((Integer)vect2.elementAt(i++)).intValue();
          columnSeq = ((Integer)vect2.elementAt(i++)).intValue();
        }
      int sizeEnt = entryName.length();
      int sizeTab = tabName.length();
      int sizeSeq = seqName.length();
      // Dropping the first character and the five-letter "Table" or "Entry" suffix leaves stems to
      // compare. "ifTable" and "ifEntry" both give "f".
      if(sizeEnt>5) { tabSubStr = entryName.substring(1,sizeEnt-5); }
      if(sizeSeq>5) { seqSubStr = seqName.substring(1,sizeSeq-5);} 
      if(sizeTab>5) { tabSubStr1 = tabName.substring(1,sizeTab-5);}
      char seqChar = seqName.charAt(0);
      char entChar = (entryName.charAt(0));
      char tabChar = (tabName.charAt(0)); 
      
      // Rules are tried in order table, entry, sequence, and only the first failing one is
      // reported. The table name must end in "Table" and must not start upper case.
      if(!tabName.endsWith("Table") || (Character.isUpperCase(tabChar)))
      {
        msg = "";
        msg1 = "#"+lineTab+"#"+columnTab+"#The table '"+tabName+"' violate the naming conventions" ;
        toString = msg1;
        if(errNamesTable.containsKey(fileName))
        {
          msg = (String)(errNamesTable.get(fileName));
          errNamesTable.remove(fileName);
          toString = toString + msg;
        }
        errNamesTable.put(fileName,toString);
      }
      else if(!(entryName.endsWith("Entry")) || !(tabSubStr.equals(tabSubStr1)) || (entChar != seqChar+32) )
      {
        // Reached when the entry name does not end in "Entry", its stem differs from the table's,
        // or its first letter is not the sequence's first letter plus 32. For example, 'I' plus 32
        // is 'i'.
        msg = "";
        msg1 = "#"+lineEnt+"#"+columnEnt+"#The table entry '"+entryName+"' violate the naming conventions" ;
        toString = msg1;
        if(errNamesTable.containsKey(fileName))
        {
          msg = (String)(errNamesTable.get(fileName));
          errNamesTable.remove(fileName);
          toString = toString + msg;
        }
        errNamesTable.put(fileName,toString);
      }
      else if(!(seqName.endsWith("Entry")) || !(Character.isUpperCase(seqChar)) || !(tabSubStr.equals(seqSubStr)) ||!(seqSubStr.equals(tabSubStr1)) )
      {
        // Reached when the sequence name does not end in "Entry", does not start upper case, or
        // its stem differs from the entry's and table's.
        msg = "";
        msg1 = "#"+lineSeq+"#"+columnSeq+"#The SEQUENCE '"+seqName+"' violate the naming conventions" ;
        toString = msg1;
        if(errNamesTable.containsKey(fileName))
        {
          msg = (String)(errNamesTable.get(fileName));
          errNamesTable.remove(fileName);
          toString = toString + msg;
        }
        errNamesTable.put(fileName,toString);
      }              
      }
      // Both tables lose the key even when no sequence was found.
      entryTable.remove(mibName);
      seqTable.remove(mibName);
  }
}

    //Display Hint Validation

  private void checkDisplayHint(Hashtable dispTable)throws MibException
  {
    String filename = "";
    String msg="";
    String msg1="";
    String msg3="";
    byte sntxt = 0;
    int lineNo = 0;
    int columnNo = 0;
    Vector vectms = new Vector();
    Enumeration enums = dispTable.keys();
    while(enums.hasMoreElements())
    {      
      msg = "";
      msg1 = "";
      msg3 = "";
      vectms = null;
      filename = (String) enums.nextElement();
      vectms = (Vector) dispTable.get(filename);
      // Groups of four: hint, line, column and the TC name whose syntax picks the check.
      for(int i=0;i<vectms.size();i++)
      {
        String disp = (String) vectms.elementAt(i++);
        lineNo = ((Integer) vectms.elementAt(i++)).intValue();
        columnNo = ((Integer) vectms.elementAt(i++)).intValue();
        String typeCast = (String) vectms.elementAt(i);
        if( disp.startsWith("\"") && disp.endsWith("\""))
          disp = disp.substring(1,disp.length()-1);
        String trimDispString = disp.trim();
        LeafSyntax sn = getSyntaxByName(typeCast);
        // When the name is unknown, sntxt keeps the type of the previous group.
        if(sn!=null)
        sntxt = sn.getType();
        try{
          // Type 2 uses the integer rules. Type 4 uses the octet-string parser without data, so no
          // repeat byte is read and no entries are added.
          if(sntxt == 2)
            checkDisplayFormatForInteger(trimDispString);
          else if(sntxt == 4)
            returnDispFormat(trimDispString,null);
           }
        catch(MibException me)
         {
           msg1 = "";
           msg3 = "";
           msg1 = me.getMessage(); 
           // A null message becomes empty so the text does not end in "null".
           if (msg1 == null)
           msg1 = "";

           msg3 = "#"+lineNo+"#"+columnNo+"#Error in the TC  "+typeCast+" : "+trimDispString+" "+msg1 ;
           msg="";
           if(errDispHintTable.containsKey(filename))
           {
             msg = (String) (errDispHintTable.get(filename));
             msg3 = msg3+msg;
             errDispHintTable.remove(filename);
           }
           errDispHintTable.put(filename,msg3);
         }
      }
      dispTable.remove(filename);
    }

  }   
    //Octet String Validation

  private void checkOctetString(Hashtable octetString)
  {
    String filename ="";
    String msg = "";
    LeafSyntax sntxt = null;
    int lineNo = 0;
    int columnNo = 0;
    int size = 0;
    Vector vect =new Vector();
    Enumeration enums = octetString.keys();
    while(enums.hasMoreElements())
    {
      filename = (String) enums.nextElement();
      vect = (Vector) octetString.get(filename);
      // Groups of three: node name, line and column.
      for(int i=0;i<vect.size();i++)
      {
        String name = (String) vect.elementAt(i++);
        lineNo = ((Integer) vect.elementAt(i++)).intValue();
        columnNo = ((Integer) vect.elementAt(i)).intValue();
        MibModule mibMod; 
        if((mibMod = getMibModule(filename))!=null)
        {
          MibNode node = mibMod.getMibNode(name);
          if(node!=null)
          {
            sntxt = node.getSyntax();
            if(sntxt!=null)
            {
              size = sntxt.getSize();
              // Only sizes above 65535 are recorded.
              if(size>65535)
              {
                msg = "";
                String string = "#"+lineNo+"#"+columnNo+"#The node "+ name+" is having the syntax size "+ size;
                String msg1 = msg+string;
                if(errOctetStrSizeTable.containsKey(filename))
                {
                  msg = (String) (errOctetStrSizeTable.get(filename));
                  errOctetStrSizeTable.remove(filename);
                  msg1 = msg1+msg; 
                }
                errOctetStrSizeTable.put(filename,msg1);
              }

            }

          }

        }

      }
      octetString.remove(filename);
    }

  }
}
