package unnamed;

/**
 * Alert options with defaults, kept as one '!'-separated line of 11 fields that toString writes
 * and the string constructor reads back by position. equals, hashCode and compareTo all work on
 * that text, so two instances match exactly when every field prints the same.
 */
final class NotificationSettings implements Comparable
{
	String  soundFile       = "dingdong.wav";
	boolean popupEnabled    = true;
	boolean soundEnabled    = true;
	boolean emailEnabled    = false;
	int     repeatCount     = 3;
	int     intervalMillis  = 500;
	int     triggerIntervalSeconds = 60;

    boolean armBeforeTrigger = true;
	boolean oncePerCandle = false;
	boolean triggerOnClose = false;
	int secondsBeforeClose = 0;
	
	NotificationSettings()
	{
	}
	
	// Instancia com valores da string.
	NotificationSettings(String value)
	{
		// Any exception thrown while parsing is swallowed: fields read before it keep their parsed
		// values and the rest keep their defaults.
		try
		{
			if (value == null)
				return;
	
			// Turning '!' into '@' lets either character separate fields.
			value = value.replace("!", "@");
	
			// split drops trailing empty fields, and an empty field in the middle is skipped, so
			// missing values keep their defaults.
			String[] parts = value.split("@");
	
			if (parts == null)
				return;
	
			for (int i = 0; i < parts.length; ++i)
			{
				if (parts[i] == null || parts[i].length() <= 0)
					continue;
	
				else if (i == 0)
					this.soundFile = parts[i];
	
				else if (i == 1)
					this.popupEnabled = MovingAverages.getBoolean(parts[i]);
	
				else if (i == 2)
					this.soundEnabled = MovingAverages.getBoolean(parts[i]);
	
				else if (i == 3)
					this.emailEnabled = MovingAverages.getBoolean(parts[i]);
	
				else if (i == 4)
					this.repeatCount = MovingAverages.getInteger(parts[i]);
	
				else if (i == 5)
					this.intervalMillis = MovingAverages.getInteger(parts[i]);
	
				else if (i == 6)
					this.triggerIntervalSeconds = MovingAverages.getInteger(parts[i]);

				else if (i == 7)
					this.armBeforeTrigger = MovingAverages.getBoolean(parts[i]);

				else if (i == 8)
					this.oncePerCandle = MovingAverages.getBoolean(parts[i]);

				else if (i == 9)
					this.triggerOnClose = MovingAverages.getBoolean(parts[i]);

				else if (i == 10)
					this.secondsBeforeClose = MovingAverages.getInteger(parts[i]);
			}
		}
		
		catch (Exception e)
		{
		}
	}
	
	// Retorna cópia das configurações.
	public final NotificationSettings copy()
	{
		// Strings are immutable and the other fields are primitives, so sharing soundFile still
		// leaves the copy independent of this instance.
		NotificationSettings copy = new NotificationSettings();
		
		copy.soundFile = soundFile;
		copy.popupEnabled = popupEnabled;
		copy.soundEnabled = soundEnabled;
		copy.emailEnabled = emailEnabled;
		copy.repeatCount = repeatCount;
		copy.intervalMillis = intervalMillis;
		copy.triggerIntervalSeconds = triggerIntervalSeconds;
		copy.armBeforeTrigger = armBeforeTrigger;
		copy.oncePerCandle = oncePerCandle;
		copy.triggerOnClose = triggerOnClose;
		copy.secondsBeforeClose = secondsBeforeClose;
		
		return copy;
	}

	// Retorna representação textual destes dados.
	public final String toString()
	{
		// With defaults the result is dingdong.wav!1!1!0!3!500!60!1!0!0!0; flags are written as 1
		// or 0 in the same order the constructor reads them.
		StringBuffer result = new StringBuffer(128);

		result.append(soundFile);
		result.append("!");
		
		if (popupEnabled)
			result.append("1");

		else
			result.append("0");
			
		result.append("!");
		
		if (soundEnabled)
			result.append("1");

		else
			result.append("0");

		result.append("!");

		if (emailEnabled)
			result.append("1");

		else
			result.append("0");
		
		result
			.append("!")
			.append(repeatCount)
			.append("!")
			.append(intervalMillis)
			.append("!")
			.append(triggerIntervalSeconds)
			.append("!");

		if (armBeforeTrigger)
			result.append("1");

		else
			result.append("0");
		
		result
			.append("!");

		if (oncePerCandle)
			result.append("1");

		else
			result.append("0");
		
		result
			.append("!");

		if (triggerOnClose)
			result.append("1");

		else
			result.append("0");
		
		result
			.append("!")
			.append(secondsBeforeClose);
		
		return result.toString();
	}
	
	// Compara com o conteúdo de "o", se possível.
    public final boolean equals(Object o)
    {
        if (o == null || !(o instanceof NotificationSettings))
            return false;

        // Comparing text forms covers all 11 fields at once; hashCode uses the same text, so equal
        // objects hash alike.
        return toString().equals(o.toString());
    }

    // Retorna o hash do conteúdo textual.
    public final int hashCode()
    {
        return toString().hashCode();
    }
	
	// Retorna cópia das configurações.
    public final Object clone()
    {
    	// Returns the field-by-field copy from copy() rather than calling Object.clone.
    	return copy();
    }

	// Compara com o conteúdo de "o", se possível.
	public final int compareTo(Object o)
	{
        // Any other type fails this cast with ClassCastException; ordering is lexicographic on the
        // text, so soundFile decides first.
        NotificationSettings value = (NotificationSettings)o;
        
        return toString().compareTo(value.toString());
	}
}
