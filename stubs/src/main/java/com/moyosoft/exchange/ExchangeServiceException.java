// Stand-in for the Exchange client library (com.moyosoft.exchange): the error its calls throw.
package com.moyosoft.exchange;

public class ExchangeServiceException extends Exception
{
    public ExchangeServiceException(String message)
    {
        super(message);
    }

    public ExchangeServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
