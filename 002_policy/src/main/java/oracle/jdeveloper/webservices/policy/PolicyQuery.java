package oracle.jdeveloper.webservices.policy;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;

import oracle.eclipse.tools.weblogic.server.internal.WeblogicServer;
import oracle.eclipse.tools.webservices.policy.IOWSMWsPolicy;
import oracle.eclipse.tools.webservices.policy.IPolicyQuery;
import oracle.eclipse.tools.webservices.policy.IWlsWsPolicy;
import oracle.eclipse.tools.webservices.policy.PolicyType;
import oracle.eclipse.tools.webservices.policy.WlsWsPolicy;
import oracle.wsm.identifier.type.SubjectResourceType;
import oracle.wsm.lite.policy.MobilePolicies;
import oracle.wsm.policy.constants.IntentConstants;
import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IAssertion;
import oracle.wsm.policy.model.IAssertionBindings;
import oracle.wsm.policy.model.IConfig;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySubject;
import oracle.wsm.policy.model.IProperty;
import oracle.wsm.policy.model.ISimpleAssertion;
import oracle.wsm.policy.model.PolicyModelException;
import oracle.wsm.policy.model.impl.PolicyReference;
import oracle.wsm.policy.model.impl.PolicySubject;
import oracle.wsm.policy.parser.IPolicyReader;
import oracle.wsm.policy.parser.PolicyParseFailedException;
import oracle.wsm.policy.parser.PolicySerializationFailedException;
import oracle.wsm.policy.util.IPolicyRegistry;
import oracle.wsm.policy.util.PolicySerializerDeSerializerFactory;
import oracle.wsm.policy.util.PolicyUtil;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policy.validation.IValidationError;
import oracle.wsm.policy.validation.util.PolicySubjectValidatorUtil;
import oracle.wsm.policymanager.BeanFactory;
import oracle.wsm.policymanager.IAlgorithmProcessor;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.policymanager.IUpgradeManager;
import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.policymanager.PolicyManagerFactory;
import oracle.wsm.seeding.SeedingUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.IRuntime;

public class PolicyQuery implements IPolicyQuery
{

  public static final String ATTACH_TO = "AttachTo";

  // The following are different policy type (eg. policy categories)
  public static final String SECURITY = "security";
  /**
   * Each category key in this block is paired with a fully qualified annotation type and its
   * simple name; TYPE_ANNOTATION_MAP maps the category keys to the qualified names.
   */
  public static final String SECURITY_ANNOTATION = "oracle.webservices.annotations.SecurityPolicy";
  public static final String SECURITY_ANNOTATION_SHORT_NAME = "SecurityPolicy";

  public static final String MTOM = "mtom";
  public static final String MTOM_ANNOTATION = "oracle.webservices.annotations.MtomPolicy";
  public static final String MTOM_ANNOTATION_SHORT_NAME = "MtomPolicy";

  public static final String RELIABILITY = "wsrm";
  public static final String RELIABILITY_ANNOTATION = "oracle.webservices.annotations.ReliabilityPolicy";
  public static final String RELIABILITY_ANNOTATION_SHORT_NAME = "ReliabilityPolicy";

  public static final String ADDRESSING = "addressing";
  public static final String ADDRESSING_ANNOTATION = "oracle.webservices.annotations.AddressingPolicy";
  public static final String ADDRESSING_ANNOTATION_SHORT_NAME = "AddressingPolicy";

  public static final String MANAGEMENT = "management";
  public static final String MANAGEMENT_ANNOTATION = "oracle.webservices.annotations.ManagementPolicy";
  public static final String MANAGEMENT_ANNOTATION_SHORT_NAME = "ManagementPolicy";

  public static final String PROPERTIES = "properties";
  public static final String PROPERTIES_ANNOTATION = "oracle.webservices.annotations.Properties";
  public static final String PROPERTIES_ANNOTATION_SHORT_NAME = "Properties";

  public static final String PROPERTY = "property";
  public static final String PROPERTY_ANNOTATION = "oracle.webservices.annotations.Property";
  public static final String PROPERTY_ANNOTATION_SHORT_NAME = "Property";

  /**
   * REST is a valid query category but is not in SOAP_CATEGORIES, so REST results stay filed under
   * "rest" instead of under each policy's own category.
   */
  public static final String REST = "rest";

  public static final String PII = "pii";
  public static final String WSCONFIG = "wsconfig";
  public static final String SOAP_JMS = "wssoapjms";
  public static final String POLICY_CATEGORY = "POLICY_CATEGORY";

  /**
   * The two javax.xml.rpc names are the only property constants here without an entry in
   * m_propertyIdMnemonicMap; the names from auth.username onward use the same literals as that
   * map's keys.
   */
  public static final String javax_xml_rpc_security_auth_username = "javax.xml.rpc.security.auth.username";
  public static final String javax_xml_rpc_security_auth_password = "javax.xml.rpc.security.auth.password";
  public static final String oracle_webservices_security_auth_username = "auth.username";
  public static final String oracle_webservices_security_auth_password = "auth.password";
  public static final String oracle_webservices_security_keystore_type = "keystore.type";
  public static final String oracle_webservices_security_keystore_location = "keystore.location";
  public static final String oracle_webservices_security_keystore_password = "keystore.password";
  public static final String oracle_webservices_security_encryption_key_alias = "encryption.key.alias";
  public static final String oracle_webservices_security_encryption_key_password = "encryption.key.password";
  public static final String oracle_webservices_security_signature_key_alias = "signature.key.alias";
  public static final String oracle_webservices_security_signature_key_password = "signature.key.password";
  public static final String oracle_webservices_security_recipient_key_alias = "recipient.key.alias";
  public static final String oracle_webservices_security_kerberos_service_principal = "kerberos.service.principal";
  public static final String oracle_webservices_security_saml_issuer_name = "saml.issuer.name";

  public static final String csf_key = "csf-key";

  /**
   * These six names are also keys of m_propertyIdMnemonicMap, added after the thirteen above.
   */
  public static final String keystore_recipient_alias = "keystore.recipient.alias";
  public static final String user_roles_include = "user.roles.include";
  public static final String saml_assertion_filename = "saml.assertion.filename";
  public static final String service_principal_name = "service.principal.name";
  public static final String keystore_enc_csf_key = "keystore.enc.csf.key";
  public static final String keystore_sig_csf_key = "keystore.sig.csf.key";

  // QueryType is being used to find out attachTo
  public static enum QueryType
  {
    /**
     * CLIENT and SERVER choose between the client and service search expressions in
     * getPolicySearchExpression and the resource pattern used in internalValidatePolicies; each
     * constant carries a one-element attach-to list.
     */
    CLIENT("binding.client.soap"), SERVER("binding.server.soap");

    private List<String> _attachTo;

    private QueryType(String attachTo)
    {
      // Arrays.asList returns a fixed-size list backed by the array, so callers of getAttachTo
      // cannot add or remove entries, and every call returns the same list.
      _attachTo = Arrays.asList(attachTo);
    }

    public List<String> getAttachTo()
    {
      return _attachTo;
    }
  }

  public static enum ServiceType
  {
    /**
     * SOAP_JMS shares the SOAP search expression and is then narrowed by
     * filterPoliciesForServiceType; the two mobile types are only resolved for the client query
     * type.
     */
    SOAP, SOAP_JMS, REST, SOAP_MOBILE, REST_MOBILE
  }

  /**
   * Shared by every instance to sort query results by policy name with a collator for the default
   * locale.
   */
  private static final PolicyComparator s_policyComparator = new PolicyComparator();

  /**
   * Filled once in the static block below and compared by value in queryFromConnections to choose
   * where the documents come from.
   */
  private static String _searchExprSOAPService;
  private static String _searchExprSOAPClient;

  private static String _searchExprSOAPMobileClient;
  private static String _searchExprRESTResource;
  private static String _searchExprRESTClient;
  private static String _searchExprRESTMobileClient;

  /**
   * Used for the class logger name and, with ".Policy" appended, for the logger of the nested
   * Policy type.
   */
  private static final String CLASS_NAME = "oracle.jdeveloper.webservices.model.policy.PolicyQuery";
  private static Logger LOGGER = Logger.getLogger(CLASS_NAME);

  /**
   * The field default is SERVER, but the no-argument constructor replaces it with CLIENT.
   */
  private QueryType _type = QueryType.SERVER;
  /**
   * Maps a category key to the policies filed under it; it only ever holds results for
   * _curServiceType and is cleared when the service type or the query type changes.
   */
  private Map<String, List<Policy>> _queryCache = new HashMap<String, List<Policy>>();
  /**
   * Null until the first category query; any change of service type empties the category cache
   * before the next lookup.
   */
  private ServiceType _curServiceType = null;

  /**
   * Its location becomes mds.module.home for local queries and the base of the artifact jar path
   * when a store is seeded.
   */
  private IRuntime runtime;
  /**
   * When set and reporting isRemote(), queries run in remote mode with JNDI connection details;
   * otherwise the local file store is used.
   */
  private WeblogicServer weblogic = null;

  private boolean isLocal = true;
  /**
   * Directory of the local file store; it feeds pm.url and the seeding check before each local
   * query.
   */
  private String storePath;

  // Search expressions used to query the policies for each service type
  static
  {
    // Resource based OWSM types
    _searchExprSOAPService =
        ((SubjectResourceType)ResourcePattern.SubjectType.WS_SERVICE.getResourceType()).getPolicyExpression().getString();
    // The SOAP and REST expressions are read from the OWSM resource type of the matching subject
    // type, so they follow whatever the OWSM library defines.
    _searchExprSOAPClient =
        ((SubjectResourceType)ResourcePattern.SubjectType.WS_CLIENT.getResourceType()).getPolicyExpression().getString();

    _searchExprSOAPMobileClient =
        "((SubjectResourceType) ResourcePattern.SubjectType.SA_SOAP_CLIENT.getResourceType())" +
        ".getPolicyExpression().getString()";
    _searchExprRESTResource =
        ((SubjectResourceType)ResourcePattern.SubjectType.REST_RESOURCE.getResourceType()).getPolicyExpression().getString();
    _searchExprRESTClient =
        ((SubjectResourceType)ResourcePattern.SubjectType.REST_CLIENT.getResourceType()).getPolicyExpression().getString();
    _searchExprRESTMobileClient =
        "((SubjectResourceType) ResourcePattern.SubjectType.SA_REST_CLIENT.getResourceType())" +
        ".getPolicyExpression().getString()";
  }

  /**
   * Forces the next getPoliciesForCategory call to query the store again; the WLS policy cache is
   * not touched.
   */
  public void clearPolicyQueries()
  {
    _queryCache.clear();
  }

  /**
   * A LinkedHashMap keeps the list order; for two policies with the same name the later one
   * replaces the value while the key keeps its first position.
   */
  public Map<String, Policy> convertToMap(List<Policy> policies)
  {
    Map<String, Policy> map = new LinkedHashMap<String, Policy>();
    for (Policy policy : policies)
    {
      map.put(policy.getName(), policy);
    }
    return map;
  }

  /**
   * Names come out in list order, duplicates included.
   */
  public List<String> convertToURIList(List<Policy> policies)
  {
    List<String> list = new ArrayList<String>();
    for (Policy policy : policies)
    {
      list.add(policy.getName());
    }
    return list;
  }

  private static final String[] KEYSTORE_TYPE =
    { "JKS", "PKCS11", "PKCS12", "OWALLET"
    };

  public String[] getKeystoreTypes()
  {
    // A copy is returned so callers cannot change the shared array.
    return Arrays.copyOf(KEYSTORE_TYPE, KEYSTORE_TYPE.length);
  }

  public PolicyQuery()
  {
    // The default constructor queries for client policies.
    this(QueryType.CLIENT);
  }

  public PolicyQuery(QueryType type)
  {
    _type = type;
  }

  /**
   * Public and mutable; membership decides whether query results are re-filed under each policy's
   * own category in getPoliciesForCategory.
   */
  public static List<String> SOAP_CATEGORIES = new ArrayList<String>()
  {
    {
      add(SECURITY);
      add(RELIABILITY);
      add(ADDRESSING);
      add(MTOM);
      add(MANAGEMENT);
      add(PII);
      add(WSCONFIG);
      add(SOAP_JMS);
    }
  };

  /**
   * Relies on SOAP_CATEGORIES being declared above, since static fields initialise in text order
   * and addAll must see the filled list.
   */
  private static List<String> POLICY_CATEGORIES = new ArrayList<String>()
  {
    {
      addAll(SOAP_CATEGORIES);
      add(REST);
    }
  };

  @Deprecated
  public List<Policy> getPoliciesForType(String type)
  {
    // Same as getPoliciesForCategory with no subcategories and the default SOAP service type.
    return getPoliciesForCategory(type, null, null);
  }

  public List<Policy> getPoliciesForCategory(String category)
  {
    return getPoliciesForCategory(category, null, null);
  }

  public List<Policy> getPoliciesForCatgory(String category, ServiceType serviceType)
  {
    // Passes no subcategory filter, so every cached policy of the category is returned after the
    // service-type filter.
    return getPoliciesForCategory(category, null, serviceType);
  }

  /**
   * Returns the cached policies of a category, querying the store on a miss, then narrows by
   * subcategories and by service type. A call for the SOAP "security" category files every
   * returned policy under its own category, such as "wsrm" or "mtom", so a later call for those
   * categories with the same service type is served from the cache without another query.
   */
  public List<Policy> getPoliciesForCategory(String category, List<String> subCategories, ServiceType serviceType) 
  {
    List<Policy> result = new ArrayList<Policy>();

    // An unknown category returns an empty list without touching the cache or the store.
    if (!POLICY_CATEGORIES.contains(category)) 
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "getPoliciesForCategory", "Failed to find policies. Invalid policy query category supplied: " + category);
      return result;
    }

    if (serviceType == null)
    {
      // A null service type is treated as SOAP, both for the cache and for the later filter.
      serviceType = ServiceType.SOAP;
    }
      
    // The cache holds one service type at a time, so switching, for example from SOAP to REST,
    // discards every cached category.
    if (_curServiceType==null || _curServiceType!=serviceType)
    {
      _queryCache.clear();
      _curServiceType = serviceType;
    }

    // Combinations with no expression, such as the SERVER query type with SOAP_MOBILE, return an
    // empty list here.
    String searchExpr = getPolicySearchExpression(serviceType);
    if (searchExpr==null)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "getPoliciesForCategory", "Failed to find policies. Unable to find search expression for category: " + category);
      return result;
    }

    String cacheKey = category;
    // A miss is any category with no key in the cache; because only categories that received at
    // least one policy get a key, a category whose query found nothing is queried again on every
    // call.
    if (_queryCache.get(cacheKey)==null)
    {
      LOGGER.logp(Level.INFO, "PolicyQuery", "getPoliciesForCategory", category + " policies not found in the cache. Querying from the policy store");

      // not cached, so query from connections
      result = queryFromConnections(searchExpr);      
      // cache all the results based on category
      _queryCache.clear();
      // The cache is emptied just before this loop, so it only keeps the results of this latest
      // query. SOAP policies with a parsed model are keyed by their model's category; for REST
      // every policy goes under "rest".
      for (Policy policy : result)
      {
        if (SOAP_CATEGORIES.contains(category) && 
            policy.getRemoteObject()!=null)
        {  // cache soap policy now on it's real category, not assumed category
          cacheKey = policy.getRemoteObject().getCategory();
        }
        
        // need special handling of security category, to remove PII security
        if (SECURITY.equals(cacheKey))
        {
          // filter out pii-security
          if (policy.getAssertionNames().contains("pii-security"))
          {
            // A policy filed under security whose assertion local names include pii-security is
            // skipped, so it is not cached under any key.
            continue;
          }
        }
        
        // Creates the list for a key on its first policy and appends afterwards.
        List<Policy> polsForCategory = _queryCache.get(cacheKey);
        if (polsForCategory==null)
        {
          List<Policy> polsToStore = new ArrayList<Policy>();
          polsToStore.add(policy);
          _queryCache.put(cacheKey, polsToStore);
        }
        else 
        {
          polsForCategory.add(policy);
        }
      }
    }
    
    // Now query the cache by category
    List<Policy> polsInCategory = _queryCache.get(category);
    
    // The subcategory filter runs only when both the cached list and the requested subcategories
    // are non-empty; otherwise the whole category is returned.
    if (polsInCategory != null && !polsInCategory.isEmpty() &&
        subCategories != null && !subCategories.isEmpty())
    {
      List<String> subCatURIs = new ArrayList<String>();
      List<Policy> subCatPolicies = new ArrayList<Policy>();
      for (Policy pol : polsInCategory)
      {
        List<String> subCats = pol.getSubCategories();
        if (subCats != null && !subCats.isEmpty())
        {
          for (String subCat : subCats)
          {
            if (subCategories.contains(subCat))
            {
              // A policy is kept once even if several of its subcategories match; for example,
              // with requested ["a","b"] and a policy listing ["a","b"], its name is recorded on
              // the first match and the second match is ignored.
              if (!subCatURIs.contains(pol.getName()))
              {
                subCatURIs.add(pol.getName());
                subCatPolicies.add(pol);
              }
            }
          }
        }
      }
  
      // The filtered policies are copied into a fresh list, so later changes to this result do not
      // reach the cache.
      List<Policy> returnSubCatList = new ArrayList<Policy>(subCatPolicies);
      return filterPoliciesForServiceType(returnSubCatList, serviceType);
    }
    
    // Without subcategories the cached list itself is passed on, and filterPoliciesForServiceType
    // returns it unchanged for every service type except SOAP_JMS, so changes to the result show
    // in later calls. A missing category gives an immutable empty list.
    return (polsInCategory != null) ? 
        filterPoliciesForServiceType(polsInCategory, serviceType) : 
         Collections.<Policy> emptyList();
  }

  /**
   * Only SOAP_JMS narrows the list: a policy is kept when its parsed model's provided intents
   * contain the OWSM SOAP-over-JMS intent QName. Other service types get the given list back as
   * the same object.
   */
  public static List<Policy> filterPoliciesForServiceType(
      List<Policy> toFilter, ServiceType serviceType)
  {
    List<Policy> filteredList = new ArrayList<Policy>();

    if (serviceType == null)
    {
      LOGGER.logp(Level.INFO, "PolicyQuery", "filterPoliciesForServiceType", 
              "Null service type found. Returning original list of policies.");
      // Returning the input list itself means the caller shares it with whoever passed it in.
      return toFilter;
    }

    if (serviceType != ServiceType.SOAP_JMS)
    {
      LOGGER.logp(Level.INFO, "PolicyQuery", "filterPoliciesForServiceType", 
              "Non soap-jms service type. Returning original list of policies.");
      return toFilter; //This filtering is only for soap-jms
    }

    for (Policy policy : toFilter)
    {
      // For SOAP_JMS a policy without a parsed model is dropped, since it has no intents to
      // inspect.
      IPolicy ipol = policy.getRemoteObject();
      if (ipol != null)
      {
        try
        {
          // The model is cast to the OWSM implementation class to reach getProvidedIntents; a
          // model of another class throws here and is only logged, leaving that policy out.
          oracle.wsm.policy.model.impl.Policy p = 
            (oracle.wsm.policy.model.impl.Policy)ipol;    
        
          if (p != null)
          {
            List<QName> ints = p.getProvidedIntents();
            for (QName qn : ints)
            {
              if (qn.equals(IntentConstants.IntentQNames.ORAWSP_SOAP_JMS))
              {
                filteredList.add(policy);
              }
            }
          }    
        }
        catch (Exception e)
        {
          LOGGER.logp(Level.WARNING, "PolicyQuery", "filterPoliciesForServiceType", 
                  "Error filering policies. " + e.getMessage());
        }
      }
    }
    
    LOGGER.logp(Level.INFO, "PolicyQuery", "filterPoliciesForServiceType", 
            "Returning filtered list of policies.");
    
    return filteredList;
  }

  /**
   * Gets the client policies of the given type that are compatible with a WSDL port.
   */
  public List<IOWSMWsPolicy> getCompatibleClientPoliciesFor(URL wsdlUrl,
      QName svcQname,
      String portName,
      String type)
  {
    // The type argument is compared with the category keys of the compatibility map; a type with
    // no compatible policies yields an empty list.
    Map<String, List<Policy>> typePolicyMap =
        getCompatibleClientPolicies(wsdlUrl, svcQname, portName);
    List<IOWSMWsPolicy> policyList = new ArrayList<IOWSMWsPolicy>();
    if (typePolicyMap.containsKey(type))
    {
      policyList.addAll(typePolicyMap.get(type));
    }
    return policyList;
  }

  public Map<String, List<Policy>> getCompatibleClientPolicies(URL wsdlUrl,
      QName svcQname,
      String portName)
  {
    Map<String, List<Policy>> typePolicyMap =
      new HashMap<String, List<Policy>>();
      
    // A null WSDL URL or service QName only logs a warning and returns an empty map; portName is
    // passed on as given.
    if (wsdlUrl == null)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "getCompatibleClientPolicies", 
              "Error finding compatible policies. Null WSDL URL value supplied.");
    }
    else if (svcQname == null)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "getCompatibleClientPolicies", 
              "Error finding compatible policies. Null service QName value supplied.");
    }
    else
    {
      // The URL is passed in external form and the QName through QName.toString, which gives the
      // "{namespace}local" form.
      typePolicyMap = getCompatibleClientPoliciesByUrl(
              wsdlUrl.toExternalForm(), svcQname.toString(), portName);
    }
      
    return typePolicyMap;
  }

  /**
   * Asks the OWSM algorithm processor for client policies compatible with a WSDL service port and
   * groups the parsed results by each policy's own category. Any exception is logged and the map
   * built so far is returned, so policies parsed before a failing document stay in it.
   */
  private Map<String, List<Policy>> getCompatibleClientPoliciesByUrl(String wsdlUrl,
      String svcQName,
      String portName)
  {
    Map<String, List<Policy>> typePolicyMap =
        new HashMap<String, List<Policy>>();
   
    ClassLoader storeContext = Thread.currentThread().getContextClassLoader();
    try
    {
      // The connection values are computed before any seeding, so in local mode runtime and
      // storePath must already be set.
      Map<String, String> values = getPolicyStoreProperties();
      
      PolicyManagerFactory.PM_MODE_ENUM mode =
        weblogic != null && weblogic.isRemote() ? PolicyManagerFactory.PM_MODE_ENUM.remote
                                                : PolicyManagerFactory.PM_MODE_ENUM.local;

      // Seed the local store, if needed, as queryFromConnections does
      if (mode.equals(PolicyManagerFactory.PM_MODE_ENUM.local))
      {
        // Seeding uses the storePath field; a store that is already seeded is left as it is.
        checkAndSeedOwsmFileStoreRepository(storePath);
      }

      // set the proper context so that Spring will search metadata repository details
      Thread.currentThread().setContextClassLoader(BeanFactory.class.getClassLoader());
      
      // The bean is looked up with the store connection values and no security subject.
      IAlgorithmProcessor algProc = (IAlgorithmProcessor) BeanFactory.getBean(IAlgorithmProcessor.class, values, (Subject) null);
      if (algProc == null)
      {
        LOGGER.logp(Level.WARNING, "PolicyQuery", "getCompatibleClientPoliciesByUrl", 
                "Error creating AlgorithmProcessor. Null AlgorithmProcessor value returned from OWSM.");
      }
      else
      {
        List<String> policies = 
          algProc.retrieveCompatibleClientPoliciesByUrl(wsdlUrl, svcQName, portName);
        IPolicyReader polReader = getPolicyReader();
        for (String policy : policies)
        {
          // Each returned string is a policy document; a document that parses to null is skipped,
          // while one that throws ends the loop through the outer catch.
          IPolicy ip = polReader.parsePolicy(policy);
          if (ip != null)
          {
            String cat = ip.getCategory();
            // The first policy of a category creates that category's list; later ones append to
            // it.
            if (typePolicyMap.containsKey(cat))
            {
              typePolicyMap.get(cat).add(new Policy(ip.getPolicyName(), ip));
            }
            else
            {
              List<Policy> polList = new ArrayList<Policy>();
              polList.add(new Policy(ip.getPolicyName(), ip));
              typePolicyMap.put(cat, polList);
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "getCompatibleClientPolicies", 
              "Error loading compatible client policies." + e.getMessage());
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(storeContext);
    }
    
    return typePolicyMap;
  }

  /**
   * Serialises a WSDL definition to text with a WSDL4J writer. On a WSDLException the failure is
   * logged and whatever had been written, possibly an empty string, is returned; reading the
   * StringWriter after closing the PrintWriter is allowed.
   */
  public static String convertToString(Definition defs)
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    try
    {
      WSDLFactory wsdlFac = WSDLFactory.newInstance();
      WSDLWriter wsdlWriter = wsdlFac.newWSDLWriter();
      wsdlWriter.writeWSDL(defs, pw);
    }
    catch (WSDLException e)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "convertToString", 
              "Error converting WSDL model to a string value." + e.getMessage());
    }
    finally
    {
      pw.close();
    }
    
    return sw.toString();
  }

  /**
   * Validates a set of policies and returns the validation error messages.
   */
  public Collection<String> validatePolicies(List<Policy> policiesToValidate)
  {
    // Policies without a parsed model are skipped silently; if none remain,
    // internalValidatePolicies returns an empty set.
    List<IPolicy> remotePolicies = new ArrayList<IPolicy>();
    for (Policy policy : policiesToValidate)
    {
      IPolicy remotePolicy = policy.getRemoteObject();
      if (remotePolicy != null)
      {
        remotePolicies.add(remotePolicy);
      }
    }

    return internalValidatePolicies(remotePolicies);
  }

  /**
   * Parses the given policy strings with PolicyUtil and validates the result; a parse failure is
   * logged and an immutable empty set is returned, with no partial validation.
   */
  public Collection<String> validatePoliciesFromName(List<String> policiesToValidate)
  {
    try
    {
      LOGGER.fine("Converting policy names to policy objects");      
      List<IPolicy> remotePolicies =
        PolicyUtil.convertStrsToPolicies(policiesToValidate, true);
      LOGGER.fine("Converted policy names to policy objects");      
      return internalValidatePolicies(remotePolicies);
    }
    catch (PolicyParseFailedException e)
    {
      LOGGER.severe("Failed to convert policy names to policy objects: " + e.getMessage());      
    }
    return Collections.emptySet();
  }

  /**
   * Maps query type and service type to a search expression. SERVER serves SOAP and SOAP_JMS from
   * the service expression and REST from the resource expression. CLIENT adds the two mobile
   * types. Every other pair, such as SERVER with REST_MOBILE, yields null.
   */
  private String getPolicySearchExpression(ServiceType serviceType)
  {
    if (_type == QueryType.SERVER)
    {
      if (serviceType == null || ServiceType.SOAP == serviceType || ServiceType.SOAP_JMS == serviceType)
      {
        return _searchExprSOAPService;
      }
      else if (ServiceType.REST == serviceType)
      {
        return _searchExprRESTResource;
      }
    }
    else
    {
      if (serviceType == null || ServiceType.SOAP == serviceType || ServiceType.SOAP_JMS == serviceType)
      {
        return _searchExprSOAPClient;
      }
      else if (ServiceType.SOAP_MOBILE == serviceType)
      {
        return _searchExprSOAPMobileClient;
      }
      else if (ServiceType.REST == serviceType)
      {
        return _searchExprRESTClient;
      }
      else if (ServiceType.REST_MOBILE == serviceType)
      {
        return _searchExprRESTMobileClient;
      }
    }
    return null;
  }

  /**
   * Builds a policy reference for each policy name and validates all of them together against one
   * subject, returning the distinct non-null error messages. An empty input or any validation
   * exception gives an empty set, the exception being logged at SEVERE.
   */
  private Collection<String> internalValidatePolicies(List<IPolicy> remotePolicies)
  {
    List<IPolicyReference> policyRefs = new ArrayList<IPolicyReference>();
    Collection<String> errors = new HashSet<String>();
    for (IPolicy remotePolicy : remotePolicies)
    {
      LOGGER.fine("Creating policy reference for " + remotePolicy.getPolicyName());      
      PolicyReference reference =
        new PolicyReference(remotePolicy.getPolicyName());
      if (reference != null)
      {
        LOGGER.fine("Created policy reference for " + remotePolicy.getPolicyName());      
        policyRefs.add(reference);
      }
      else
      {
        LOGGER.fine("Failed to create policy reference for " + remotePolicy.getPolicyName());      
      }
    }

    // With no references there is nothing to validate, so the empty error set is returned.
    if (!policyRefs.isEmpty())
    {
      try
      {
        // The service or client resource pattern follows the query type.
        ResourcePattern rp = 
          new ResourcePattern(_type == QueryType.SERVER ? 
            ResourcePattern.SubjectType.WS_SERVICE : ResourcePattern.SubjectType.WS_CLIENT);

        // Irrespective of the OWSM query we use to get the policies,
        // we are passing BINDING_ANY for the validation
        IPolicySubject policySubject =
          new PolicySubject(rp.getResourcePattern(),
                            PolicyConstants.ATTACHTO_ENUM.BINDING_ANY.value());

        LOGGER.fine("Validating policies");      
        List<IValidationError> valErrors =
          PolicySubjectValidatorUtil.validate(policySubject, policyRefs,
                                              remotePolicies);
        
        // Collecting into a HashSet collapses repeated messages, so the result size can be smaller
        // than the number of validation errors.
        for (IValidationError valError : valErrors)
        {
          if (valError.getErrorMessage()!=null)
          {
            errors.add(valError.getErrorMessage());
          }
        }
        
        if (errors.isEmpty()) 
        {
          LOGGER.fine("Policies validated with no errors");               
        }
        else 
        {
          LOGGER.fine("Policies validated with errors");                    
        }
      }
      catch (Exception e)
      {
        LOGGER.logp(Level.SEVERE, "PolicyQuery", "internalValidatePolicies", 
                "Unable to validate policies. Action failed with exception: " + e.getMessage());
      }
    }
    return errors;
  }

  /**
   * Created lazily by getPolicyReader and reused for every later parse on this instance.
   */
  private IPolicyReader _policyReader = null;
  
  /**
   * Rejects a null, missing or read-only directory by throwing an Exception with a message, then
   * seeds the store at its absolute path. Seeding itself reports failure only by logging, so this
   * method also returns normally when seeding is skipped or fails.
   */
  public void seedOwsmPoliciesAtFileStore(File storeLocation) throws Exception
  {
    if (storeLocation == null)
    {
      throw new Exception("Invalid (null) policy store location.");
    }

    if (!storeLocation.exists())
    {
      throw new Exception("Policy store location does not exist.");
    }

    if (!storeLocation.canWrite())
    {
      throw new Exception("Policy store location is protected. Unbale to configure policies in that location.");
    }
    
    seedOwsmFileStoreRepository(storeLocation.getAbsolutePath());
  }

  /**
   * Looks up a document manager with the given connection values under the BeanFactory class
   * loader and throws PolicyManagerException when none is returned. The thread's class loader is
   * restored in every case.
   */
  public static void queryOwsmPoliciesWithDetails(Map<String, String> values) throws PolicyManagerException
  {
    ClassLoader storeContext = Thread.currentThread().getContextClassLoader();
    try
    {      
      // set the proper context so that Spring will search metadata repository details
      Thread.currentThread().setContextClassLoader(BeanFactory.class.getClassLoader());

      IDocumentManager docMgr =
        (IDocumentManager)BeanFactory.getBean(IDocumentManager.class, values, (Subject)null);
      if (docMgr == null)
      {
        throw new PolicyManagerException("Failed to query policies. Null DocumentManager value returned from OWSM.");
      }
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(storeContext);
    }
  }
 
  // Queries the policy store through the OWSM IDocumentManager.
  // The returned policy documents are strings and are parsed with the PolicyReader.
  private List<Policy> queryFromConnections(String searchExpr)
  {
    // With no category argument, each Policy takes its category from the parsed model.
    return queryFromConnections(searchExpr, null);
  }

  // We are passing category into this method also so that we can associate a policy with the category, 
  // for policy filtering
  private List<Policy> queryFromConnections(String searchExpr, String category)
  {
    // Runs one store query and returns the parsed policies sorted by name. Any failure is logged
    // and results in an empty list, which is still sorted and returned.
    List<Policy> list = new ArrayList<Policy>();
    try
    {
      // determine which connection mode is used (local or remote)
      Map<String, String> values = getPolicyStoreProperties();
      PolicyManagerFactory.PM_MODE_ENUM mode =
          weblogic != null && weblogic.isRemote() ? PolicyManagerFactory.PM_MODE_ENUM.remote
                                                  : PolicyManagerFactory.PM_MODE_ENUM.local;
  
      // Seed the local store, if needed
      if (mode.equals(PolicyManagerFactory.PM_MODE_ENUM.local))
      {
        // Local mode checks, and if needed seeds, the file store before every query; remote mode
        // skips this.
        checkAndSeedOwsmFileStoreRepository(storePath);
      }
  
      ClassLoader storeContext = Thread.currentThread().getContextClassLoader();
      try
      {      
        // set the proper context so that Spring will search metadata repository details
        Thread.currentThread().setContextClassLoader(BeanFactory.class.getClassLoader());

        IDocumentManager docMgr = 
          (IDocumentManager) BeanFactory.getBean(IDocumentManager.class, values, (Subject) null);
        if (docMgr != null)
        {
          Map<String, String> policyMap = null;

          // When the expression equals one of the two mobile expressions, the documents come from
          // MobilePolicies instead of the store, though a document manager must still be obtained
          // first.
          if (_searchExprSOAPMobileClient.equals(searchExpr))
          {
            // Get policies from code for SOAP mobile
            policyMap = MobilePolicies.getSoapPolicies();          
          }
          else if (_searchExprRESTMobileClient.equals(searchExpr))
          {
            // Get policies from code for REST mobile
            policyMap = MobilePolicies.getRestPolicies();                      
          }
          else
          {
            // search OWSM policies for those that match the search criteria
            policyMap = docMgr.retrieveDocuments(searchExpr, (Map) null);
          }

          // A non-null category overrides the category of every parsed policy.
          list = parsePolicyDocs(policyMap, category);
        }
        else
        {
          LOGGER.logp(Level.WARNING, "PolicyQuery", "queryFromConnections", 
                  "Failed to obtain DocumentManager");
        }
      }
      finally
      {
        Thread.currentThread().setContextClassLoader(storeContext);
      }
    }       
    catch (Exception e)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "queryFromConnections", 
              e.getMessage());
    }
    
    // sort the policies for consistent display
    Collections.sort(list, s_policyComparator);
    
    return list;
  }
  
  /**
   * Parses each value of the document map; the keys are not used. A null map or missing reader
   * gives an empty list. The context class loader is set to the parser's loader for the loop and
   * restored afterwards.
   */
  private List<Policy> parsePolicyDocs(Map<String, String> policyMap, String category)
  {
    List<Policy> list = new ArrayList<Policy>();
    if (policyMap == null)
    {
      return list;
    }
    
    IPolicyReader polReader = getPolicyReader();
    if (polReader != null)
    {
      ClassLoader storeContext = Thread.currentThread().getContextClassLoader();

      try
      {
        Thread.currentThread().setContextClassLoader(IPolicyReader.class.getClassLoader());

        // A document that fails to parse is logged and skipped, one that parses to null is
        // skipped; the rest of the map is still read.
        for (Map.Entry<String, String> policy : policyMap.entrySet()) 
        {
          IPolicy ip;
          try
          {
            ip = polReader.parsePolicy(policy.getValue());
          }
          catch (Exception e)
          {
            LOGGER.logp(Level.WARNING, "PolicyQuery", "queryFromConnections", e.getMessage());
            continue;
          }
          if (ip == null)
          {
            continue;
          }

          if (category != null)
          {
            // The explicit category is stored even when it differs from the parsed model's own
            // category.
            list.add(new Policy(ip.getPolicyName(), ip, category));
          }
          else
          {
            list.add(new Policy(ip.getPolicyName(), ip));
          }
        }
      }
      catch (Exception e)
      {
        LOGGER.logp(Level.WARNING, "PolicyQuery", "queryFromConnections", 
                e.getMessage());
      }
      finally
      {
        Thread.currentThread().setContextClassLoader(storeContext);
      }
    }
    
    return list;
  }

  /**
   * Converts the strings with PolicyUtil in one call, so a single parse failure is logged and
   * leaves the whole result empty.
   */
  private List<Policy> parsePolicyDocs(List<String> policyURIs, String category)
  {
    List<Policy> list = new ArrayList<Policy>();
    if (policyURIs == null)
    {
      return list;
    }
    
    try
    {
      List<IPolicy> remotePolicies =
        PolicyUtil.convertStrsToPolicies(policyURIs, true);
      
      for (IPolicy ip : remotePolicies) 
      {
        if (category != null)
        {
          list.add(new Policy(ip.getPolicyName(), ip, category));
        }
        else
        {
          list.add(new Policy(ip.getPolicyName(), ip));
        }
      }
    }
    catch (PolicyParseFailedException e)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "parsePolicyDocs", 
             e.getMessage());    
    }
    
    return list;
  }
  
  /**
   * Creates the reader once, under the factory's own class loader, and restores the caller's
   * loader even if creation throws; later calls return the cached reader.
   */
  private IPolicyReader getPolicyReader()
  {
    if (_policyReader == null)
    {
      ClassLoader storeContext = Thread.currentThread().getContextClassLoader();
      try
      {
        Thread.currentThread()
              .setContextClassLoader(PolicySerializerDeSerializerFactory.class.getClassLoader());
        _policyReader =
            PolicySerializerDeSerializerFactory.getPolicyReader(1);
      }
      finally
      {
        Thread.currentThread().setContextClassLoader(storeContext);
      }
    }
    
    return _policyReader;
  }
    
  /**
   * Returns true only when seeding actually ran; the parameter shadows the storePath field.
   */
  public boolean checkAndSeedOwsmFileStoreRepository(String storePath)
  {
    // an already seeded store is left as it is
    return seedOwsmFileStoreRepository(storePath);
  }

  /**
   * Seeds the file store at the given directory from the runtime's OWSM artifact jars when the
   * store reports it is not seeded. It returns true only after seeding succeeds. A blank path, an
   * already seeded store, a missing upgrade manager or any exception gives false, with the
   * exception logged.
   */
  public boolean seedOwsmFileStoreRepository(String storePath)
  {
    if (storePath == null || storePath.trim().length() == 0)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "seedOwsmFileStoreRepository", 
              "Null policy store path value supplied.");
      return false;
    }
    
    ClassLoader storeContext = Thread.currentThread().getContextClassLoader();
    try 
    {
      Map<String, String> beanInfo = new HashMap<String, String>();
      // The store is addressed through pm.url, built from the directory path by
      // URLFactory.newDirURL.
      beanInfo.put("pm.url", 
                   URLFactory.newDirURL(storePath).toExternalForm());

      LOGGER.logp(Level.INFO, "PolicyQuery", "seedOwsmFileStoreRepository", 
              "Policy store is at: " + storePath);

      // set the proper context so that Spring will search metadata repository details
      Thread.currentThread().setContextClassLoader(BeanFactory.class.getClassLoader());

      IUpgradeManager upgradeMgr =
        (IUpgradeManager)BeanFactory.getBean(IUpgradeManager.class, beanInfo, (Subject)null);
      if (upgradeMgr != null)
      {
        if (!upgradeMgr.isSeeded())
        {
          LOGGER.logp(Level.FINE, "PolicyQuery", "seedOwsmFileStoreRepository", 
                  "Policy store is not seeded. Going to seed policies in it.");
          
          // seed from the OWSM artifact jars of the runtime
          List<String> jarLocs = new ArrayList<String>();
          // runtime must be set here; if it is null, the exception is caught below and the method
          // returns false.
          String runtimeLoc = runtime.getLocation().toPortableString();
          // For a runtime at /opt/wls/wlserver on a system whose separator is "/", the jar
          // location is /opt/wls/wlserver/../oracle_common/owsm/artifacts/wsm.
          String jarP = runtimeLoc + OWSM_POLICY_ARTIFACTS_LOCATION;
          jarLocs.add(jarP);
          Map<String, byte[]> artifactJarBytes =
            SeedingUtil.loadArtifactJars(jarLocs);
          // The loaded artifact jars, keyed by name with their bytes, are handed to the upgrade
          // manager, which writes the policies into the store.
          upgradeMgr.seedWSMPolicyRepository(artifactJarBytes);
          LOGGER.logp(Level.FINE, "PolicyQuery", "seedOwsmFileStoreRepository", 
                  "Successfully seeded policies in the policy store.");
          
          return true;    
        }
        else
        {
          LOGGER.logp(Level.INFO, "PolicyQuery", "seedOwsmFileStoreRepository", 
                  "Policy store is already seeded. Not going to seed now.");          
        }
      }
      else
      {
        LOGGER.logp(Level.WARNING, "PolicyQuery", "seedOwsmFileStoreRepository", 
                "Failed to get an instance of UpgradeManager from BeanFactory.");
      }
    }
    catch (URISyntaxException ex)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "seedOwsmFileStoreRepository", 
              "Failed to seed policies in the policy store.", ex);
    }
    catch (IOException ex)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "seedOwsmFileStoreRepository", 
              "Failed to seed policies in the policy store.", ex);
    }
    catch (PolicyManagerException ex)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "seedOwsmFileStoreRepository", 
              "Failed to seed policies in the policy store.", ex);
    }
    catch (Exception ex)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "seedOwsmFileStoreRepository", 
              "Failed to seed policies in the policy store.", ex);
    }
    finally 
    {
      // The caller's class loader is restored on every path, including the early true return.
      Thread.currentThread().setContextClassLoader(storeContext);
    }
    
    return false; 
  }

  /**
   * Reports whether the store at the path is seeded. It returns false for a blank path, a missing
   * upgrade manager, or an IOException or PolicyManagerException, which are logged. Other
   * unchecked exceptions reach the caller.
   */
  public static boolean isOwsmFileStoreRepositorySeeded(String storePath)
  {
    if (storePath == null || storePath.trim().length() == 0)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "isOwsmFileStoreRepositorySeeded", 
              "Null policy store path value supplied.");
      return false;
    }

    LOGGER.logp(Level.FINE, "PolicyQuery", "isOwsmFileStoreRepositorySeeded", 
            "Checking if policy store at " + storePath + " is seeded or not");
    
    try
    {
      Map<String, String> beanInfo = new HashMap<String, String>();
      beanInfo.put("pm.url", 
                   URLFactory.newDirURL(storePath).toExternalForm());

      ClassLoader storeContext = Thread.currentThread().getContextClassLoader();
      try
      {
        // set the proper context so that Spring will search metadata repository details
        Thread.currentThread().setContextClassLoader(BeanFactory.class.getClassLoader());
  
        IUpgradeManager upgradeMgr =
          (IUpgradeManager)BeanFactory.getBean(IUpgradeManager.class, beanInfo, (Subject)null);
        if (upgradeMgr != null)
        {
          return upgradeMgr.isSeeded();
        }
      }
      finally
      {
        Thread.currentThread().setContextClassLoader(storeContext);
      }
    }
    catch (IOException ex)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "isOwsmFileStoreRepositorySeeded", 
              "Failed to check if the polcy store is seeded or not.", ex);
    }
    catch (PolicyManagerException ex)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "isOwsmFileStoreRepositorySeeded", 
              "Failed to check if the polcy store is seeded or not.", ex);
    }
    
    return false;
  }
  
  /**
   * Marks the store as seeded without checking its current state and returns the upgrade manager's
   * result. The result is false for a blank path, a missing manager or a logged IOException or
   * PolicyManagerException.
   */
  public static boolean markOwsmFileStoreRepositoryAsSeeded(String storePath)
  {
    if (storePath == null || storePath.trim().length() == 0)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "markOwsmFileStoreRepositoryAsSeeded", 
              "Null policy store value supplied.");
      return false;
    }

    LOGGER.logp(Level.FINE, "PolicyQuery", "markOwsmFileStoreRepositoryAsSeeded", 
            "Marking the policy store at " + storePath + " as seeded.");

    try
    {
      Map<String, String> beanInfo = new HashMap<String, String>();
      beanInfo.put("pm.url", 
                   URLFactory.newDirURL(storePath).toExternalForm());

      ClassLoader storeContext = Thread.currentThread().getContextClassLoader();
      try
      {
        // set the proper context so that Spring will search metadata repository details
        Thread.currentThread().setContextClassLoader(BeanFactory.class.getClassLoader());
  
        IUpgradeManager upgradeMgr =
          (IUpgradeManager)BeanFactory.getBean(IUpgradeManager.class, beanInfo, (Subject)null);
        if (upgradeMgr != null)
        {
          return upgradeMgr.markAsSeeded("12.2.1");
        }
      }
      finally
      {
        Thread.currentThread().setContextClassLoader(storeContext);
      }
    }
    catch (IOException ex)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "markOwsmFileStoreRepositoryAsSeeded", 
              "Failed to mark the polcy store as seeded.", ex);
    }
    catch (PolicyManagerException ex)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "markOwsmFileStoreRepositoryAsSeeded", 
              "Failed to mark the polcy store as seeded.", ex);
    }
    
    return false;
  }

  /**
   * Marks the store as seeded only when it is not seeded yet. An already seeded store, a blank
   * path or a missing manager returns false; unlike the methods above, the blank path is not
   * logged.
   */
  public static boolean checkAndMarkOwsmFileStoreRepositoryAsSeeded(String storePath)
  {
    if (storePath == null || storePath.trim().length() == 0)
    {
      return false;
    }

    try
    {
      Map<String, String> beanInfo = new HashMap<String, String>();
      beanInfo.put("pm.url", 
                   URLFactory.newDirURL(storePath).toExternalForm());

      ClassLoader storeContext = Thread.currentThread().getContextClassLoader();
      try
      {
        // set the proper context so that Spring will search metadata repository details
        Thread.currentThread().setContextClassLoader(BeanFactory.class.getClassLoader());
  
        IUpgradeManager upgradeMgr =
          (IUpgradeManager)BeanFactory.getBean(IUpgradeManager.class, beanInfo, (Subject)null);
        if (upgradeMgr != null && !upgradeMgr.isSeeded())
        {
          return upgradeMgr.markAsSeeded("12.2.1");
        }
        else
        {
          return false;
        }
      }
      finally
      {
        Thread.currentThread().setContextClassLoader(storeContext);
      }
    }
    catch (IOException ex)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "checkAndMarkOwsmFileStoreRepositoryAsSeeded", 
              "Failed to check and mark the polcy store as seeded.", ex);
    }
    catch (PolicyManagerException ex)
    {
      LOGGER.logp(Level.WARNING, "PolicyQuery", "checkAndMarkOwsmFileStoreRepositoryAsSeeded", 
              "Failed to check and mark the polcy store as seeded.", ex);
    }

    return false;
  }

  /**
   * A relative path that starts with a separator and climbs one level above the runtime location;
   * seedOwsmFileStoreRepository appends it directly to the runtime path.
   */
  public static final String OWSM_POLICY_ARTIFACTS_LOCATION =
    File.separator + ".." + File.separator + "oracle_common" + File.separator +
                                             "owsm" + File.separator +
                                             "artifacts" + File.separator +
                                             "wsm";

  /**
   * This method gets a Map of values required for policy Store Access, via Policy Manager.
   * If WebLogic is remote, the Map will reflect a remote connection
   * Otherwise, the Map will contain local (FS) path information
   */
  public Map<String,String> getPolicyStoreProperties()
  {
    // In remote mode a failure to build connection details is logged and this empty map is
    // returned. In local mode runtime and storePath are read directly, so both must already be
    // set.
    Map<String,String> values = new HashMap<String,String>();
    if (weblogic != null && weblogic.isRemote())
    {
      // remote connection: weblogic connection details
      try
      {
        values = getAppServerConnectionDetails(weblogic);
      }
      catch (Exception e)
      {
        LOGGER.logp(Level.WARNING, "PolicyQuery", "getPolicyStoreProperties", 
                "Failed to get application server connection details.", e);
      }
    }
    else
    {
      // local connection: runtime location and policy store location
      values.put("mds.module.home", runtime.getLocation().toPortableString());      
      values.put("pm.url", 
                 URLFactory.newDirURL(storePath).toExternalForm());
    }
    
    return values;
  }
  
  private Map<String,String> getAppServerConnectionDetails(WeblogicServer weblogic)
  {
    Map<String,String> propsTable = new HashMap<String,String>();
    
    // set up the initCtx parameters from the weblogic
    propsTable.put("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");
    
    int wlsPort = weblogic.getPort();
    String protocol = weblogic.isUseSSLPort() ? "t3s" : "t3";
    String url = protocol+"://"+weblogic.getHostname()+":"+wlsPort;
    propsTable.put("java.naming.provider.url",          url); 
    propsTable.put("java.naming.security.principal",    weblogic.getUsername()); 
    propsTable.put("java.naming.security.credentials",  weblogic.getPassword()); 

    return propsTable;
  }

  /**
   * Wraps every non-null registry entry in a Policy; the registry keys are ignored, and the policy
   * id stands in for the name when the policy has no name. A null or empty registry gives an empty
   * list.
   */
  public static List<Policy> getPoliciesFrom(IPolicyRegistry reg)
  {
    List<Policy> policies = new ArrayList<Policy>();
    if (reg != null && !reg.getEntries().isEmpty())
    {
      Map<String, IPolicy> regPols = reg.getEntries();
      for (Map.Entry<String, IPolicy> entry : regPols.entrySet()) 
      {
        IPolicy ipol = entry.getValue();
        if (ipol != null)
        {
          String polName = (ipol.getPolicyName() == null) ? 
                            ipol.getPolicyId() : ipol.getPolicyName();
          policies.add(new Policy(polName, ipol));
        }
      }
    }
    
    return policies;    
  }
  
  /**
   * Same fallback from name to id as the registry version; a null or empty list gives an empty
   * result.
   */
  public static List<Policy> getPoliciesFrom(List<IPolicy> ipols)
  {
    List<Policy> policies = new ArrayList<Policy>();
    if (ipols != null && !ipols.isEmpty())
    {
      for (IPolicy ipol : ipols) 
      {
        String polName = (ipol.getPolicyName() == null) ? 
                          ipol.getPolicyId() : ipol.getPolicyName();
        policies.add(new Policy(polName, ipol));
      }
    }
    
    return policies;    
  }
  
  // Nested class for policy information
  public static class Policy implements IOWSMWsPolicy
  {
    /**
     * The name alone decides equals and hashCode, and toString returns it for sorting.
     */
    private String _name;
    private String _description;
    /**
     * Null for a policy built from a name only; most accessors then return empty lists, null or
     * the name.
     */
    private IPolicy _remoteObject;
    private Logger _log;
    /**
     * The two-argument constructor copies the parsed model's category, and the three-argument one
     * stores the given category as is.
     */
    private String _category;
    
    /**
     * A name-only policy has no model or category, and its description falls back to the name.
     */
    public Policy(String name)
    {
      this(name, null);
    }
    
    public Policy(String name, IPolicy remoteObject)
    {
      _name = name;
      _remoteObject = remoteObject;
      
      if (_remoteObject != null)
      {
        _category = _remoteObject.getCategory();
      }
      
      // Logger.getLogger returns the same named logger for every instance.
      _log = Logger.getLogger(CLASS_NAME + ".Policy");
    }

    public Policy(String name, IPolicy remoteObject, String category)
    {
      _name = name;
      _remoteObject = remoteObject;
      _category = category;      
      
      _log = Logger.getLogger(CLASS_NAME + ".Policy");
    }
    
    public void setName(String newname)
    {
      _name = newname;
    }
    
    public String getName()
    {
      return _name;
    }
    
    public String getType()
    {
      return _category;
    }
    
    public String getCategory()
    {
      return getType();
    }
    
    /**
     * Returns an immutable empty list when there is no model or when reading the subcategories
     * throws, the failure being logged.
     */
    public List<String> getSubCategories()
    {
      try
      {
        if (_remoteObject != null)
        {
          return _remoteObject.getSubCategories();
        }
      }
      catch (Exception e)
      {
        _log.warning("Error obtaining sub categories for policy: " + getName());        
      }
      
      return Collections.emptyList();
    }
    
    public IPolicy getRemoteObject()
    {
      return _remoteObject;
    }
    
    /**
     * The description is computed on first call and kept; with a model it is read for the default
     * locale at that moment.
     */
    public String getDescription()
    {
      if (_description == null)
      {
        if (_remoteObject != null)
        {
          _description = _remoteObject.getDescription(Locale.getDefault());
        }
        else
        {
          // if there is no remote object, use the name for the description
          _description = _name;
        }
      }
      
      return _description;
    }

    /**
     * Get the list of assertion names contained in a policy
     * @return list of assertion names.
     */
    public List<String> getAssertionNames()
    {
      List<String> names = new ArrayList<String>();

      if (_remoteObject != null)
      {
        List<IAssertion> asserts = _remoteObject.getAssertions();
        
        if (asserts != null)
        {
          for (IAssertion at : asserts)
          {
            if (at.getQName() != null)
            {
              names.add(at.getQName().getLocalPart());
            }
          }
        }
      }

      return names;
    }

    /**
     * Returns null when there is no model or when serialisation fails, the failure being logged.
     */
    public String getXMLString()
    {
      if (_remoteObject != null)
      {
        // OWSM
        try
        {
          return PolicyUtil.convertPolicyToStr(_remoteObject);
        }
        catch (PolicySerializationFailedException e)
        {
          _log.warning("Error obtaining XML string for policy: " + getName());
        }
      }
      
      return null;
    }

    @Override
    public String toString()
    {
      return getName();
    }

    /**
     * If reference are the same - return true
     * If the policy names match, return true even if the objects are not the same
     * Else return false.
     * @param object
     * @return true if policies with equal names are used in the object
     */
    @Override
    public boolean equals(Object object)
    {
      if (this == object)
      {
        return true;
      }
      if (!(object instanceof Policy))
      {
        return false;
      }
      Policy other = (Policy)object;
      if (!(_name == null ? other._name == null : _name.equals(other._name)))
      {
        return false;
      }
      return true;
    }

    /**
     * Hashcode is based on name
     * @return hashcode based on name of policy
     */
    @Override
    public int hashCode()
    {
      final int PRIME = 37;
      int result = 1;
      // A null name hashes to 37 * 1 + 0 = 37; otherwise the result is 37 plus the name's hash, so
      // equal names give equal hashes as equals requires.
      result = PRIME * result + ((_name == null) ? 0 : _name.hashCode());
      return result;
    }

    // Names of the required and optional config override properties of the policy
    public List<String> getConfigOverridePropertyNames()
    {
      // Names come out in the same order as getConfigOverrideProperties returns the properties.
      List<String> names = new ArrayList<String>();
      for (ConfigOverrideProperty prop : getConfigOverrideProperties())
      {
        names.add(prop.getName());
      }
      return names;
    }

    /**
     * Walks every config of every simple and scenario assertion and keeps the properties whose
     * content type is required or optional. A property of any other content type is left out, and
     * each kept one records this policy's name.
     */
    public List<ConfigOverrideProperty> getConfigOverrideProperties()
    {
      List<ConfigOverrideProperty> configProps = new ArrayList<ConfigOverrideProperty>();
      List<IConfig> allConfigs = getAllConfigs(null);
 
      for (IConfig config : allConfigs)
      {
        List<IProperty> props = config.getProperties();
        for (IProperty prop : props)
        {
          IProperty.CONTENT_TYPE_ENUM type = prop.getContentType();
          if (type == IProperty.CONTENT_TYPE_ENUM.required || 
              type == IProperty.CONTENT_TYPE_ENUM.optional)
          {
            configProps.add(new ConfigOverrideProperty(prop, getName()));
          }
        }
      }
      
      return configProps;
    }
    
    /**
     * Gathers the configs from the bindings of every simple and scenario assertion. With no model,
     * or when reading the assertions throws PolicyModelException, the result is empty. Assertions
     * without bindings are skipped.
     */
    private List<IConfig> getAllConfigs(IConfig.CONFIG_TYPE_ENUM configType)
    {
      List<IConfig> configList = new ArrayList<IConfig>();
      if (_remoteObject == null) 
      {
        return configList;
      }
      
      List<ISimpleAssertion> assertList = null;
      try
      {
        assertList = PolicyUtil.getAllSimpleAndScenarioAssertions(_remoteObject);
      }
      catch (PolicyModelException ex)
      {
        _log.warning("Error obtaining config properties for policy " + _name);
        return configList;
      }
      
      for (ISimpleAssertion polAssert : assertList)
      {
        IAssertionBindings bind =  polAssert.getBindings();
        if (bind == null)
        {
          continue;
        }
        
        List<IConfig> configs = bind.getConfigs();
        for (IConfig config : configs)
        {
          // a null config type selects all configs
          if (configType == null )
          {
            configList.add(config);
          }
          else if (config.getConfigType() == configType)
          {
            configList.add(config);
          }
        }
      }
     
      return configList;
    }
  }
  /**
   * Copies a policy property's values at construction, so later changes to the property are not
   * seen. With a null property every field stays null and both flags false. The display name
   * starts equal to the property name.
   */
  public static class ConfigOverrideProperty
  {
    private IProperty _remoteProp;
    private String _name;
    private String _displayName;
    private String _policyName;
    private String _description;
    private String _value;
    private String _defaultValue;
    private String _type;
    private boolean _required;
    private boolean _isCSFKey = false;

    public ConfigOverrideProperty(IProperty prop, String polName)
    {
      _remoteProp = prop;
      _policyName = polName;
      
      if (_remoteProp != null)
      {
        _name = _remoteProp.getName();
        _description = _remoteProp.getDescription();
        _value = _remoteProp.getValue();
        _defaultValue = _remoteProp.getDefaultValue();
        _type = _remoteProp.getType();
        // Only the required content type sets this flag; optional properties stay false.
        _required = _remoteProp.getContentType() == IProperty.CONTENT_TYPE_ENUM.required;
        _displayName = _name;
        // A property counts as a CSF key only when its name is one of the two entries of
        // KNOWN_CSF_KEY_PROPS.
        _isCSFKey = _name != null && KNOWN_CSF_KEY_PROPS.contains(_name);
      }
    }
    
    public String getPolicyName()
    {
      return _policyName;
    }
    
    public String getName()
    {
      return _name;
    }

    public String getDisplayName()
    {
      return _displayName;
    }
    
    public String getDescription()
    {
      return _description;
    }
    
    public String getValue()
    {
      return _value;
    }

    public String getDefaultValue()
    {
      return _defaultValue;
    }
    
    public String getType()
    {
      return _type;
    }
    
    public boolean isRequired()
    {
      return _required;
    }

    public boolean isCSFKey()
    {
      return _isCSFKey;
    }
  }
  
  /**
   * Maps each config property name to a single character; the TreeMap keeps the names sorted, and
   * each of the nineteen characters is used for only one name.
   */
  public static final Map<String, Character> m_propertyIdMnemonicMap;

  /**
   * A fixed-size list read by ConfigOverrideProperty to set its CSF key flag.
   */
  private static List<String> KNOWN_CSF_KEY_PROPS;

  /**
   * Holds the seven categories that have an annotation; PII, WSCONFIG, SOAP_JMS and REST have no
   * entry, so a lookup for them returns null.
   */
  public static final Map<String, String> TYPE_ANNOTATION_MAP;
  
  static
  {
    Map<String, Character> idNameMap = new TreeMap<String, Character>();
    idNameMap.put("auth.username", 'u');
    idNameMap.put("auth.password", 'e');
    idNameMap.put("keystore.type", 't');
    idNameMap.put("keystore.location", 'o');
    idNameMap.put("keystore.password", 'w');
    idNameMap.put("encryption.key.alias", 'i');
    idNameMap.put("encryption.key.password", 'y');
    idNameMap.put("signature.key.alias", 'g');
    idNameMap.put("signature.key.password", 'd');
    idNameMap.put("recipient.key.alias", 'l');
    idNameMap.put("kerberos.service.principal", 'p');
    idNameMap.put("saml.issuer.name", 'm');
    idNameMap.put("csf-key", 'f');

    idNameMap.put("keystore.recipient.alias", 's');
    idNameMap.put("user.roles.include", 'c');
    idNameMap.put("saml.assertion.filename", 'r');
    idNameMap.put("service.principal.name", 'v');
    idNameMap.put("keystore.enc.csf.key", 'n');
    idNameMap.put("keystore.sig.csf.key", 'k');

    m_propertyIdMnemonicMap =
        Collections.unmodifiableMap(idNameMap);

    KNOWN_CSF_KEY_PROPS = Arrays.asList("csf-key", "oauth2.client.csf.key");

    Map<String, String> map = new HashMap<String, String>();
    map.put(ADDRESSING, ADDRESSING_ANNOTATION);
    map.put(MANAGEMENT, MANAGEMENT_ANNOTATION);
    map.put(MTOM, MTOM_ANNOTATION);
    map.put(RELIABILITY, RELIABILITY_ANNOTATION);
    map.put(SECURITY, SECURITY_ANNOTATION);
    map.put(PROPERTIES, PROPERTIES_ANNOTATION);
    map.put(PROPERTY, PROPERTY_ANNOTATION);
    TYPE_ANNOTATION_MAP = Collections.unmodifiableMap(map);
  }

  /**
   * Compares two Policy objects by name with a collator for the default locale; any other object
   * type throws ClassCastException from the cast.
   */
  private static final class PolicyComparator implements Comparator
  {
    private Comparator m_delegate = Collator.getInstance();

    @Override
    public int compare(Object obj, Object that)
    {
      return m_delegate.compare(((Policy)obj).toString(), ((Policy)that).toString());
    }
  }

  // Sets the query type; the cached results of the old type are dropped
  public void setQueryType(oracle.eclipse.tools.webservices.policy.QueryType queryType)
  {    
    // valueOf matches by constant name, so the given enum must use the names CLIENT or SERVER, or
    // an IllegalArgumentException is thrown before the cache is cleared.
    _type = QueryType.valueOf(queryType.name());
    _queryCache.clear();
  }

  /**
   * The category cache is not cleared here, so results from an earlier store remain until
   * clearPolicyQueries, a query type change or a service type change.
   */
  public void setStorePath(String path)
  {
    storePath = path;
  }


  @Override
  public void setRuntime(IRuntime runtime)
  {
    this.runtime = runtime;
  }

  public void setRemote()
  {
    isLocal = false;
  }

  /**
   * Takes the runtime from the server and keeps the server; each query then checks
   * weblogic.isRemote() to choose between remote and local mode.
   */
  public void setRemoteWeblogicServer(WeblogicServer weblogic)
  {
    runtime = weblogic.getServer().getRuntime();
    this.weblogic = weblogic;
    
    setRemote();
  }
  
  /**
   * Uses the default SOAP service type and no subcategories, and copies the result so the returned
   * list is not the cached one.
   */
  public List<IOWSMWsPolicy> getOWSMPoliciesForType(PolicyType ptype)
  {
    List<Policy> result = getPoliciesForCategory(ptype.getName());
    List<IOWSMWsPolicy> returnList = new ArrayList<IOWSMWsPolicy>();
    for (Policy policy : result)
    {
      returnList.add(policy);
    }
    return returnList;
  }

  public boolean isOWSMPoliciesCachedFor(PolicyType ptype)
  {
    // True only when the category has a key in the cache, which happens after a query for the
    // current service type returned at least one policy filed under it.
    return _queryCache.containsKey(ptype.getName());
  }

  /**
   * Holds the WLS policy model under a single fixed key, so the static table is turned into a
   * model only once per instance.
   */
  private Map<String, WlsPolicyModel> _wlsQueryCache = new HashMap<String,WlsPolicyModel>();

  /**
   * Static table of WLS policy references, each with the "policy:" prefix that getWlsPolicies also
   * uses for project files.
   */
  private static final String[] JAXWS_POLICIES = new String[]{"policy:Wssp1.2-2007-EncryptBody.xml",
    "policy:Wssp1.2-2007-Https-BasicAuth.xml",
    "policy:Wssp1.2-2007-Https-ClientCertReq.xml",
    "policy:Wssp1.2-2007-Https-UsernameToken-Digest.xml",
    "policy:Wssp1.2-2007-Https-UsernameToken-Plain-Basic256Sha256.xml",
    "policy:Wssp1.2-2007-Https-UsernameToken-Plain.xml",
    "policy:Wssp1.2-2007-Https.xml",
    "policy:Wssp1.2-2007-Saml1.1-Bearer-Https.xml",
    "policy:Wssp1.2-2007-Saml1.1-Bearer-Wss1.1.xml",
    "policy:Wssp1.2-2007-Saml1.1-HolderOfKey-Wss1.0-Basic128.xml",
    "policy:Wssp1.2-2007-Saml1.1-HolderOfKey-Wss1.0.xml",
    "policy:Wssp1.2-2007-Saml1.1-HolderOfKey-Wss1.1-Asymmetric.xml",
    "policy:Wssp1.2-2007-Saml1.1-HolderOfKey-Wss1.1-IssuedToken.xml",
    "policy:Wssp1.2-2007-Saml1.1-SenderVouches-Https.xml",
    "policy:Wssp1.2-2007-Saml1.1-SenderVouches-Wss1.0.xml",
    "policy:Wssp1.2-2007-Saml1.1-SenderVouches-Wss1.1-Basic128.xml",
    "policy:Wssp1.2-2007-Saml1.1-SenderVouches-Wss1.1-Basic256Sha256.xml",
    "policy:Wssp1.2-2007-Saml1.1-SenderVouches-Wss1.1.xml",
    "policy:Wssp1.2-2007-Saml2.0-Bearer-Https-Basic256Sha256.xml",
    "policy:Wssp1.2-2007-Saml2.0-Bearer-Https.xml",
    "policy:Wssp1.2-2007-Saml2.0-Bearer-Wss1.1.xml",
    "policy:Wssp1.2-2007-Saml2.0-HolderOfKey-Wss1.1-Asymmetric.xml",
    "policy:Wssp1.2-2007-Saml2.0-HolderOfKey-Wss1.1-IssuedToken.xml",
    "policy:Wssp1.2-2007-Saml2.0-SenderVouches-Wss1.1-Asymmetric.xml",
    "policy:Wssp1.2-2007-Saml2.0-SenderVouches-Wss1.1-Basic256Sha256.xml",
    "policy:Wssp1.2-2007-Saml2.0-SenderVouches-Wss1.1.xml",
    "policy:Wssp1.2-2007-Sign-Wsa-Headers.xml",
    "policy:Wssp1.2-2007-SignAndEncryptWSATHeaders.xml",
    "policy:Wssp1.2-2007-SignBody.xml",
    "policy:Wssp1.2-2007-Wsp1.5-EncryptBody.xml",
    "policy:Wssp1.2-2007-Wsp1.5-SignAndEncryptWSATHeaders.xml",
    "policy:Wssp1.2-2007-Wsp1.5-SignBody-and-Wsa-Headers.xml",
    "policy:Wssp1.2-2007-Wsp1.5-SignBody.xml",
    "policy:Wssp1.2-2007-Wss1.0-UsernameToken-Digest-X509-Basic256.xml",
    "policy:Wssp1.2-2007-Wss1.0-UsernameToken-Plain-X509-Basic256.xml",
    "policy:Wssp1.2-2007-Wss1.0-X509-Basic256.xml",
    "policy:Wssp1.2-2007-Wss1.1-DK-X509-SignedEndorsing.xml",
    "policy:Wssp1.2-2007-Wss1.1-EncryptedKey-Basic128.xml",
    "policy:Wssp1.2-2007-Wss1.1-EncryptedKey-X509-Endorsing-Basic128.xml",
    "policy:Wssp1.2-2007-Wss1.1-EncryptedKey-X509-SignedEndorsing.xml",
    "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Digest-DK.xml",
    "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Digest-EncryptedKey.xml",
    "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Digest-X509-Basic256.xml",
    "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Plain-DK.xml",
    "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Plain-EncryptedKey-Basic128.xml",
    "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Plain-EncryptedKey.xml",
    "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Plain-X509-Basic256.xml",
    "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Plain-X509-Basic256Sha256.xml",
    "policy:Wssp1.2-2007-Wss1.1-X509-Basic128.xml",
    "policy:Wssp1.2-2007-Wss1.1-X509-Basic256.xml",
    "policy:Wssp1.2-2007-Wss1.1-X509-Basic256Sha256.xml",
    "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Https-BasicAuth.xml",
    "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Https-ClientCertReq.xml",
    "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Https-Saml1.1-Bearer.xml",
    "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Https-UNT.xml",
    "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Https.xml",
    "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Wss1.0.xml",
    "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Wss1.1-Saml1.1-Bearer.xml",
    "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Wss1.1.xml",
    "policy:Wssp1.2-2007-Wssc1.4-Bootstrap-Wss1.0-Saml1.1-SenderVouches.xml",
    "policy:Wssp1.2-2007-Wssc1.4-Bootstrap-Wss1.0-UsernameToken-Plain-X509-Basic256.xml",
    "policy:Wssp1.2-2007-Wssc1.4-Bootstrap-Wss1.0-UsernameToken-Plain-X509-Basic256Sha256.xml",
    "policy:Wssp1.2-2007-Wssc1.4-Bootstrap-Wss1.1-Saml1.1-SenderVouches.xml",
    "policy:Wssp1.2-2007-Wssc1.4-Bootstrap-Wss1.1-Saml2.0-Bearer.xml",
    "policy:Wssp1.2-2007-Wssc1.4-Bootstrap-Wss1.1-UsernameToken-Plain-EncryptedKey.xml"};

  public List<IWlsWsPolicy> loadWlsPolicies(boolean forJaxWs)
    throws MalformedURLException
  {
    // cache for the static policy list
    String STATIC_LIST_CACHE = "STATIC_LIST_CACHE";

    // A cached model is returned directly, so every entry of the static table is added only once
    // per instance.
    WlsPolicyModel model = _wlsQueryCache.get(STATIC_LIST_CACHE);

    if (model!=null)
      return model.getPolicies();

    model = new WlsPolicyModel();

    for (String policy : JAXWS_POLICIES)
    {
      // Every table entry is added with the same arguments, "Both" and false.
      model.addPolicy(policy, "Both", false);
    }

    _wlsQueryCache.put(STATIC_LIST_CACHE, model);

    return model.getPolicies();
  }

  /**
   * Returns the WLS policies, including the custom policies found in the
   * WEB-INF/policies directory of the given web project.
   *
   * @param project web service project, may be null.
   * @return list of WLS policies
   * @throws MalformedURLException
   */
  public List<IWlsWsPolicy> getWlsPolicies(IProject project)
    throws MalformedURLException
  {
    boolean isJaxWs = true;
    final List<IWlsWsPolicy> pols = loadWlsPolicies(isJaxWs);

    //
    // For server types, get associated policies in WEB-INF/policies
    //
    if (project != null)
    {
      // The folder path is resolved relative to the project.
      IFolder folder = project.getFolder(new Path("/WebContent/WEB-INF/policies"));

      if (folder.exists())
      {
        try
        {
          // The visitor returns true, so subfolders are walked too, and every file becomes an
          // entry named "policy:" plus its file name only; for example WEB-INF/policies/custom.xml
          // becomes "policy:custom.xml".
          folder.accept(new IResourceVisitor()
          {
            @Override
            public boolean visit(IResource resource) throws CoreException
            {
              if (resource instanceof IFile)
              {
                IFile file = (IFile)resource;

                String url = "policy:" + file.getName();
                
                WlsWsPolicy p = new WlsWsPolicy(url, "Both", false);
                // Any exception thrown during the walk is ignored, but the files added before it
                // stay in the list.
                pols.add(p);
              }
              return true;
            }
          });
        }
        catch (Exception e)
        {
          // failures while visiting the policies directory are ignored
        }
      }
    }

    return pols;
  }
  
  public List<IOWSMWsPolicy> getCompatibleClientPoliciesFor(String oraWsdl,
      QName svcQname,
      String portName,
      String type)
  {
    // Unlike the URL overload, the WSDL string and service QName are used without a null check
    // before the compatibility lookup.
    Map<String, List<Policy>> typePolicyMap =
        getCompatibleClientPoliciesByUrl(oraWsdl, svcQname.toString(), portName);
    List<IOWSMWsPolicy> policyList = new ArrayList<IOWSMWsPolicy>();
    if (typePolicyMap.containsKey(type))
    {
      policyList.addAll(typePolicyMap.get(type));
    }
    return policyList;
  }
}
