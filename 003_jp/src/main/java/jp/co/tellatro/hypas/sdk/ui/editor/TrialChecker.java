/*
 * Shows the trial status in a message dialog. startCheck hands a DisplayRunner to a new thread,
 * and showTrialMessage, reached through CheckTrialTask, finds the active shell. It then opens a
 * warning for state 2 or an error for states 3 and 4; any other state shows nothing.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import jp.co.tellatro.hypas.sdk.util.TrialStatus;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * トライアルパラメータのチェックを行う
 * 
 */
public class TrialChecker 
{
  public static final String errorTitle   = Messages.TrialChecker_0;
  public static final String warningTitle = Messages.TrialChecker_2;

  /**
   * When null, the shell comes from Display.getCurrent, which returns null off the UI thread, so
   * that path must run on it.
   */
  Display display;

  /**
   * 実行
   */
  public void startCheck() {
      // The runner keeps this checker; CheckTrialTask later reaches showTrialMessage through it.
      DisplayRunner runner = new DisplayRunner( this );
      new Thread( runner ).start();
  }

  /**
   * トライアル情報を表示
   */
  final void showTrialMessage() 
  {
      try 
      {
          Shell shell = null;
          if (this.display == null) {
              shell   = Display.getCurrent().getActiveShell();
          } else {
              shell   = this.display.getActiveShell();
          }
 
          // 結果表示
          showResultDialog( shell );
      }
      catch( Exception e ) {
          e.printStackTrace();
      }
  }

  /**
   * 検査結果のダイアログ表示
   * 
   * @param shell
   */
  private void showResultDialog(Shell shell) 
  {
      // トライアルの状態を取得する
      TrialStatus trialStatus = new TrialStatus();
      // The message is fetched for the same state value that selects the dialog below.
      int state = trialStatus.getTrialState();
      String message =  trialStatus.getStatusMessage( state );

      // 状態により表示分岐
      switch (state) 
      {
        case 2:
          MessageDialog.openWarning ( shell, TrialChecker.warningTitle, message );
          break;
          
        case 3:
          MessageDialog.openError(shell, TrialChecker.errorTitle, message );
          break;
  
        case 4:
          MessageDialog.openError(shell, TrialChecker.errorTitle, message );
          break;
      }
  }
}
