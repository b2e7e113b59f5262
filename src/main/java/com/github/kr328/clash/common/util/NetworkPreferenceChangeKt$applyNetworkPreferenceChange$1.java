package com.github.kr328.clash.common.util;

import com.google.android.gms.internal.mlkit_vision_barcode.zzpv;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class NetworkPreferenceChangeKt$applyNetworkPreferenceChange$1 extends ContinuationImpl {
  public Function1 L$0;
  
  public Function1 L$1;
  
  public Function1 L$2;
  
  public boolean Z$0;
  
  
  public int label;
  
  
  public Object result;
  
  
  public NetworkPreferenceChangeKt$applyNetworkPreferenceChange$1(Continuation completion) {
    super(completion);
  }
  
  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // Setting the sign bit of label tells applyNetworkPreferenceChange it is resuming with this
    // continuation, so it reuses the saved fields instead of starting over.
    this.label |= Integer.MIN_VALUE;
    return zzpv.applyNetworkPreferenceChange(false, null, null, null, null, this);
  }
}
