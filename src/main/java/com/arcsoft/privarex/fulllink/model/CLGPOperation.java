/*
 * Tags an operation step with an id shared across steps. A START step takes a new id from the
 * current time in milliseconds and stores it in a static field; every other step reuses the id of
 * the latest START. Before any START, that id is null.
 */
package com.arcsoft.privarex.fulllink.model;

public class CLGPOperation {
    
  public static final int CLGPOperation_STEP_START = 1;

  public static final int CLGPOperation_STEP_FINISH = 2;

  public static final int CLGPOperation_STEP_GETCHECKIDSTART = 3;

  public static final int CLGPOperation_STEP_GETCHECKIDFINISH = 4;

    private int  step;

    private String operationId;

    private String operationStep;

    private static  String s_opId;


    
    public void setOperationStep(String operationStep) {
        this.operationStep = operationStep;
    }
    
    public CLGPOperation(int step) 
    {
        this.step = step;
        generateOpId();
    }

    private void generateOpId() 
    {
    	//如果是启动的 operationID则重新创建，否则取之前的
    	if (this.step == CLGPOperation_STEP_START)
    	{
    		operationId = String.valueOf(System.currentTimeMillis());	
    		s_opId = operationId;

    	}
    	else
    	{
    		operationId = s_opId;
    	}
    }



    public int getStep() {
        return step;
    }

    /**
     * Changing the step here does not produce a new operationId.
     */
    public void setStep(int step) {
        this.step = step;
    }

}
