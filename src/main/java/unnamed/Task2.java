package unnamed;

public interface Task2
{
    public void run() throws Exception;
    
}
