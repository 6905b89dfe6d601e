/*
 * Immutable value holding an activity component, a time and a weight, with field-by-field
 * equality, a hash that agrees with it and a bracketed debug string. The String constructor parses
 * a flattened component name and then delegates to the ComponentName constructor, so both build
 * the same kind of value.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight
{
  public final ComponentName activity;
  public final long time;
  public final float weight;

  public ActivityTimeWeight(ComponentName activity, long time, float weight)
  {
    this.activity = activity;
    this.time = time;
    this.weight = weight;
  }

  public ActivityTimeWeight(String flattenedName, long time, float weight)
  {
    // ComponentName.unflattenFromString returns null for a string it cannot parse, which is why
    // equals and hashCode both accept a null activity.
    this(ComponentName.unflattenFromString(flattenedName), time, weight);
  }

  public final boolean equals(Object other)
  {
    boolean res = true;
    if (this != other)
    {
      if (other == null)
        res = false;
      else if (getClass() != other.getClass())
        res = false;
      else
      {
        ActivityTimeWeight that = (ActivityTimeWeight)other;
        if (this.activity == null)
        {
          if (that.activity != null)
            return false;
        }
        else if (!this.activity.equals(that.activity))
          return false;
        if (this.time != that.time)
          res = false;
        else if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(that.weight))
          res = false;
      }
    }
    return res;
  }

  public final int hashCode()
  {
    int i;
    if (this.activity == null)
      i = 0;
    else
      i = this.activity.hashCode();
    // With a null activity, i is 0 and j becomes 31 * 31 = 961 before the time is folded in.
    int j = 31 * (i + 31);
    // Folds the high 32 bits of the time into the low 32, the same fold that Long.hashCode uses.
    int k = 31 * (j + (int)(this.time ^ this.time >>> 32));
    return k + Float.floatToIntBits(this.weight);
  }

  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("[");
    builder.append("; activity:").append(this.activity);
    builder.append("; time:").append(this.time);
    // A BigDecimal built from the float prints its exact binary value, so 0.1f shows as
    // 0.100000001490116119384765625.
    builder.append("; weight:").append(new BigDecimal(this.weight));
    builder.append("]");
    return builder.toString();
  }
}
