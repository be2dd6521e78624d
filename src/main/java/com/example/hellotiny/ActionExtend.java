/*
 * Decides what the back key does on chosen pages by matching the current page address against
 * fixed page names. init puts one shared listener into the static TinyFrame.backPressedListener
 * slot, and the listener passes the address text to doBackPress. A true result tells the caller
 * the press is handled, so it must not pop the page or exit. A false result lets the caller's
 * normal back step run.
 */
package com.example.hellotiny;

import cn.valbetor.tiny.frame.BackPressedListener;
import cn.valbetor.tiny.frame.TinyFrame;

import java.net.URL;

public class ActionExtend {

    /**
     * One instance, created when the class loads, so repeated init calls install the same object.
     */
    private static BackPressedListener sBackPressedListener = new MyBackPressedListener();

    public static void init(){
        // Until this runs, the activity finds no listener here and always pops or exits by itself.
        TinyFrame.backPressedListener = sBackPressedListener;
    }

    private static class MyBackPressedListener implements BackPressedListener{
        @Override
        public boolean onBeforeBackPressed(URL url) {
            // Matching works on the full address text, query included.
            return doBackPress(url.toString(), 1);
        }
    }


    /**
     * The three groups are checked in order and the first match wins, so repaymentSuccess.tml and
     * financial_buy_results.tml, which are also in the third group, always take the first group's
     * action. contains means any address that merely embeds one of these names matches too.
     */
    public static boolean doBackPress(String url, int n) {
        String s = url + " , type:" + n;
        if (url.contains("verified_face.tml")  //活体检测
                || url.contains("walletManagement_qrtralst.tml")  //我的交易
                || url.contains("repaymentSuccess.tml") //还款成功
                || url.contains("financial_tran_record.tml") //账户或交易明细
                || url.contains("financial_list.tml") //理财列表
                || url.contains("financial_buy_results.tml") //购买买定期结果页
                || url.contains("loanProducts_1.tml") //贷款列表
                || url.contains("SafetyManagement.tml") //账户管理
                || url.contains("limitApplyResult.tml")  // 限额申请结果页
                || url.contains("walletTransResult.tml") //转账成功失败结果页
                || url.contains("openAccount.tml")  //开通电子账户
                || url.contains("addBankCard.tml")  //添加银行卡
                || url.contains("SetUpPassword.tml")  //设置
                || url.contains("inVivoDetection.tml")  //活体检测
                || url.contains("smartDemandDeposits.tml")  //智能活期
                || url.contains("registSuccess.tml")  //注册成功页面
                || url.contains("openAccountAgreement.tml")  //基金开户须知
        ) {
            // The page script handles the step back by running back2() in the top frame.
            TinyFrame.executeScriptToTop("back2()");
            return true;
        }
        if (url.contains("goldOpenAccountSucc.tml")
                || url.contains("goldPurchaseSucc.tml")
                || url.contains("extractGoldSuccess.tml")
                || url.contains("sellingMoneySuccess.tml")
                || url.contains("goldBuyResult.tml")
                ) {
            // These result pages go back to the smartDemandDeposits page through the page's back
            // function, not by a plain pop.
            TinyFrame.executeScriptToTop("back('smartDemandDeposits')");
            return true;
        }
        if (url.contains("turnInOutSucResult.tml")  // 转入转出成功页
                || url.contains("turnInOutFaiResult.tml")  // 转入转出失败页
                || url.contains("turnInOutFail.tml")  // 转入转出失败页
                || url.contains("passwordSetUp.tml")
                || url.contains("fingerprintPageSet.tml")
                || url.contains("submitToWait.tml")
                || url.contains("registrationSuccess.tml")
                || url.contains("goldSubmitWait.tml")
                || url.contains("updateSuccess.tml")
                || url.contains("financial_results.tml")
                || url.contains("financial_buy_results.tml")
                || url.contains("addBankCardSucc.tml")
                || url.contains("borrowSuccess.tml")
                || url.contains("large_purchase_results.tml")
                || url.contains("purchaseSuccess.tml")
                || url.contains("regularPurchaseSucc.tml")
                || url.contains("terminationResults.tml")
                || url.contains("repaymentSuccess.tml")
                || url.contains("enterTransactionPassword.tml")
                || url.contains("resetTransactionPasswordOne.tml")
                || url.contains("newPhone.tml")
                || url.contains("resetTransactionPassword.tml")
                ) {
            // On these pages the press is consumed and nothing else happens, so the key cannot
            // leave them.
            return true;
        }
        // No match, so the caller pops the page or exits as usual.
        return false;
    }
}
