/*
 * Plain holder for the tag name and the index-paired attribute names and values that NodeRemover
 * matches.
 */
package jp.co.tellatro.hypas.sdk.ui.converter.jsp;

/**
 * 特定のJSPタグおよび関連属性の削除で使用される
 */
public class TaglibRemovalSpec
{
  public String   tagName         = null;
  public String   label           = null;
  public String[] attributeNames  = null;
  public String[] attributeValues = null;
}
