/*
 * Runnable that calls showTrialMessage on the owner held by its DisplayRunner.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

/**
 * トライアル情報の表示を行う
 * 
 */
class CheckTrialTask implements Runnable
{
  final DisplayRunner owner;

  /**
   * Constructor
   */
  CheckTrialTask( DisplayRunner owner ) {
    this.owner = owner;
  }
  
  public void run() {
    this.owner.owner.showTrialMessage();
  }
}
