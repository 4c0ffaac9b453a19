/*
 * Fails on every call: getAnalyseType claims CUSTOM so the executor picks it for a CUSTOM column,
 * and $execute throws the message the executor test expects.
 */
package kd.epm.eb.analyse;

import kd.bos.exception.KDBizException;
import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.analyse.execute.AbstractExecute;

/**
 * A custom execute that fails, registered for ServiceLoader in the tests only; it runs when a CUSTOM
 * column is asked for.
 */
public class FailingExecute extends AbstractExecute {

    @Override
    public AnalyseTypeEnum getAnalyseType() {
        return AnalyseTypeEnum.CUSTOM;
    }

    @Override
    protected void $execute() {
        throw new KDBizException("custom execute failed");
    }
}
