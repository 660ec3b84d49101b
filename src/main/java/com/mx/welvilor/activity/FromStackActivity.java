/*
 * Activity base that builds its FromStack on first request, from the launching intent or empty,
 * then pushes getFrom() when a subclass returns one.
 */
package com.mx.welvilor.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.mx.welvilor.fromstack.From;
import com.mx.welvilor.fromstack.FromStack;

public class FromStackActivity extends AppCompatActivity {

  private FromStack fromStack;

  /**
   * 获取当前页面FromStack
   *
   * 若当前页面有自己的 from 则自动添加
   */
  public FromStack getFromStack() {

    // Built once and cached; later calls return the same stack.
    if (fromStack == null) {
      fromStack = FromStack.fromIntent(getIntent());

      if (fromStack == null) {
        fromStack = FromStack.empty();
      }

      From from = getFrom();
      if (from != null) {
        fromStack = fromStack.newAndPush(from);
      }
    }

    return fromStack;
  }

  /**
   * 返回 null 则不需要修改当前 FromStack
   */
  public From getFrom() {
    return null;
  }
}
