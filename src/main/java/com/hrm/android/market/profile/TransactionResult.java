/*
 * Groups a list of FinancialTransaction records with nested metadata whose innermost Resultset
 * holds an integer count. The financial-transaction dialog reads getResults to choose between
 * showing rows and showing the not-found message.
 */
package com.hrm.android.market.profile;

import java.util.List;

public class TransactionResult {

    List<FinancialTransaction> results;
    Metadata metadata;

    public List<FinancialTransaction> getResults() {
        return results;
    }

    public void setResults(List<FinancialTransaction> results) {
        this.results = results;
    }



    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Metadata and Resultset are inner, non-static classes, so creating one in code needs an
     * instance of the enclosing class.
     */
    public class Metadata {

        Resultset resultset;

        public Resultset getResultset() {
            return resultset;
        }

        public void setResultset(Resultset resultset) {
            this.resultset = resultset;
        }

        public class Resultset {
            private int count;

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }
        }
    }
}
