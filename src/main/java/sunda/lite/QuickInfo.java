/*
 * Declares the quick-info accessors a component offers to a QuickInfoManager.
 */
package sunda.lite;

public interface QuickInfo {

public QuickInfoManager getQuickInfoManager();

public void setQuickInfoManager( QuickInfoManager infoManager );

public String getQuickInfo();

public void setQuickInfo( String quickInfo );

}
