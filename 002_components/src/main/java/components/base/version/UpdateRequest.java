/*
 * Bundles product, operating system, customer and license details together with update and result
 * fields into one JAXB root element, which travels as Base64-encoded XML. getBase64 marshals
 * through XMLMapper and then encodes the bytes. fromBase64 reverses this, passing the decoded text
 * through escapeUml before unmarshalling. Date fields go through DateAdapter, and the six key
 * lists start out empty rather than null.
 */
package components.base.version;

import components.base.mapper.DateAdapter;
import components.base.mapper.XMLMapper;
import components.base.utils.Base64;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB maps the public fields to child elements and needs the public no-argument constructor
 * below.
 */
@XmlRootElement
public class UpdateRequest 
{
    public boolean autoRequest = false;
    
    public String productId;
    public String productBrand;
    public String productLine;
    public int productType;
    public String productVersion;
    public String productMainVersion;
    public String productBuildno;
    
    @XmlJavaTypeAdapter(DateAdapter.class)
    public Date productReleaseDate;
    
    public String osVersion;
    public String osName;
    public String osArch;
    
    public String dealerNo;
    public String customerNo;
    public String customerName;
    
    public String manufacturer;
    public String model;
    
    public int usedLicenses;
    public int activatedLicenses;
    public int neededLicenses;
    
    @XmlJavaTypeAdapter(DateAdapter.class)
    public Date productSupportUntil;
    
    @XmlJavaTypeAdapter(DateAdapter.class)
    public Date productLicenseUntil;
    
    public List<String> productKeys;
    public List<String> productExtKeys;
    public List<String> supportKeys;
    
    public List<String> activationKeys;
    public List<String> newProductExtKeys;
    public List<String> newSupportKeys;
    
    public boolean updateAvailable = false;
    public boolean updateUseable = false;
    public String updateVersion;    	
    public String updateBuildno;    	
    public String updateRequiredVersion;
    
    @XmlJavaTypeAdapter(DateAdapter.class)
    public Date   updateReleaseDate;
    public String updateFileName;
    
    public boolean success;
    public String  resultMessage;
    
    /**
     * Creates empty lists so that callers can add keys without checking for null; unmarshalling
     * starts from this state too.
     */
    public UpdateRequest() 
    {
        productKeys     = new ArrayList<String>();
        productExtKeys  = new ArrayList<String>();
        supportKeys     = new ArrayList<String>();
        
        activationKeys      = new ArrayList<String>();
        newProductExtKeys   = new ArrayList<String>();
        newSupportKeys      = new ArrayList<String>();
    }
    
    @XmlTransient
    public String getBase64() throws Exception
    {
        final String xml = XMLMapper.toXML(this);
        // getBytes uses the platform default charset, and fromBase64 decodes with the same
        // default, so both sides are expected to share it.
        return Base64.encode(xml.getBytes());
    }
    
    /**
     * Replaces the German umlauts and ß with numeric character references, for example "ü" becomes
     * "&#252;", so the unmarshaller sees ASCII references regardless of charset. Other non-ASCII
     * characters pass unchanged.
     */
    static public String escapeUml(String xml) 
    {
        xml = xml.replace("ü", "&#252;");
        xml = xml.replace("ö", "&#246;");
        xml = xml.replace("ä", "&#228;");
        xml = xml.replace("Ä", "&#196;");
        xml = xml.replace("Ö", "&#214;");
        xml = xml.replace("Ü", "&#220;");
        xml = xml.replace("ß", "&#223;");
        return xml;
    }
    
    static public UpdateRequest fromBase64(final String base64) throws Exception
    {
        // The decoded bytes become text in the platform default charset before escapeUml sees
        // them.
        String xml = new String(Base64.decode(base64));
        
        // replace umlauts with numeric character references before unmarshalling
        xml = escapeUml(xml);
        
        // Lists absent from the XML keep the empty lists from the constructor, provided XMLMapper
        // builds the object through it.
        return XMLMapper.fromXML(xml, UpdateRequest.class);
    }
    
    @Override
    public String toString() 
    {
        // Lists most fields; manufacturer, model, activationKeys and updateBuildno are not
        // included.
        return "UpdateRequest [autoRequest=" + autoRequest + ", productId=" + productId + ", productBrand=" 
                + productBrand + ", productLine=" + productLine + ", productType=" + productType 
                + ", productVersion=" + productVersion + ", productMainVersion=" + productMainVersion 
                + ", productBuildno=" + productBuildno + ", productReleaseDate=" + productReleaseDate 
                + ", osVersion=" + osVersion + ", osName=" + osName + ", osArch=" + osArch 
                + ", dealerNo=" + dealerNo + ", customerNo=" + customerNo + ", customerName=" + customerName 
                + ", usedLicenses=" + usedLicenses + ", activatedLicenses=" + activatedLicenses + ", neededLicenses=" + neededLicenses
                + ", productSupportUntil=" + productSupportUntil + ", productLicenseUntil=" + productLicenseUntil 
                + ", productKeys=" + productKeys + ", productExtKeys=" + productExtKeys + ", supportKeys=" 
                + supportKeys + ", newProductExtKeys=" + newProductExtKeys + ", newSupportKeys=" + newSupportKeys 
                + ", updateAvailable=" + updateAvailable + ", updateUseable=" + updateUseable + ", updateVersion=" 
                + updateVersion  + ", updateRequiredVersion=" + updateRequiredVersion + ", updateReleaseDate=" + updateReleaseDate
                + ", updateFileName=" + updateFileName 
                + ", success=" + success + ", resultMessage=" + resultMessage + "]";
    }
}
