package com.newland.pos.sdk.bean;

import com.newland.pos.sdk.common.TransConst;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * 功能：交易阻塞等待和第三方调用时设置本笔交易结果实体类
 */
public class BaseBean implements Serializable {

    private static final long serialVersionUID = -9164767501193647374L;
    private boolean thirdInvoke = false;
    /**
     * Every bean starts in WAITING. reSetStepResult puts it back so the same bean can wait for a
     * step again.
     */
    private TransConst.StepResult stepResult = TransConst.StepResult.WAITING;
    /**
     * Created once per instance and has no setter, so no two beans share a waitObj. It is not
     * serialized: a deserialized bean gets a new one in readObject.
     */
    private transient Object waitObj = new Object();

    public TransConst.StepResult getStepResult() {
        return stepResult;
    }

    public Object getWaitObj() {
        return waitObj;
    }

    public boolean isThirdInvoke() {
        return thirdInvoke;
    }

    public void reSetStepResult() {
        stepResult = TransConst.StepResult.WAITING;
    }

    public void setStepResult(TransConst.StepResult stepResult) {
        this.stepResult = stepResult;
    }

    public void setThirdInvoke(boolean thirdInvoke) {
        this.thirdInvoke = thirdInvoke;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        waitObj = new Object();
    }
}
