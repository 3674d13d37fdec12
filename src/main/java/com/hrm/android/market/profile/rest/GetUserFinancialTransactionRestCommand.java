/*
 * Describes a GET to billing/transactions with no body, and params are not read, so the URL is the
 * same on every call. The financial-transaction dialog invokes it by REST_COMMAND_NAME, and
 * TransactionResult is the result type its callback receives.
 */
package com.hrm.android.market.profile.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.core.RestUrlWithASFID;
import com.hrm.android.market.profile.FinancialTransaction;
import com.hrm.android.market.profile.TransactionResult;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GetUserFinancialTransactionRestCommand extends RestCommand<Void, List<FinancialTransaction>> {

    public static final String REST_COMMAND_NAME = "getFinancialTransaction";
    public static final String REST_COMMAND_URL = "financialTransaction";

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {

        return new RestUrlWithASFID("billing/transactions",
                null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        return TransactionResult.class;
    }

}
